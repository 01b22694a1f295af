/*
 * Key listener for the CAPTCHA input that treats Enter as a click on the dialog's continue button.
 */
package gov.hk.ogcio.tellme1823;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {

    private final MainFormActivity activity;

    EnterKeyListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // The handler acts only on key-up and only while captchaPending is false, so one press or
        // a repeat cannot submit twice.
        if (event.getAction() == KeyEvent.ACTION_UP &&
                keyCode == KeyEvent.KEYCODE_ENTER && !activity.captchaPending) {
            // Enter key
            activity.captchaDialog.findViewById(R.id.btn_continue).performClick();
            activity.captchaPending = true;
            return true;
        }

        return false;
    }
}
