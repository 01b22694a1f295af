/*
 * Drops the current CAPTCHA image and asks the activity to redraw the CAPTCHA dialog without
 * removing and recreating it.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;

class ResetCaptchaListener implements View.OnClickListener {

    private final MainFormActivity activity;

    ResetCaptchaListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Clean up immediately
        activity.captchaBitmap = null;
        // Refresh the dialog in place
        activity.refreshCaptchaDialog();
    }
}
