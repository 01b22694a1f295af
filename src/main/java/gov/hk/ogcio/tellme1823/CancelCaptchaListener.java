/*
 * Cancel handler for the CAPTCHA dialog that stops the fetch task, drops the image and audio file,
 * and removes dialog 109 so it is rebuilt fresh.
 */
package gov.hk.ogcio.tellme1823;

import android.os.AsyncTask;
import android.view.View;

class CancelCaptchaListener implements View.OnClickListener {

    private final MainFormActivity activity;

    CancelCaptchaListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Release resources
        if (activity.captchaTask != null && activity.captchaTask.getStatus() == AsyncTask.Status.RUNNING) {
            activity.captchaTask.cancel(true);
        }

        activity.captchaTask = null;
        activity.captchaBitmap = null;
        activity.deleteCaptchaAudioFile();

        activity.captchaDialog = null;
        activity.removeDialog(109);
    }
}
