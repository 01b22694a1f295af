/*
 * Continue handler for the CAPTCHA dialog. It reads the typed answer, locks the dialog's buttons
 * while a progress bar shows, and starts a CaptchaVerifyTask against the captcha token plus a
 * check-URL suffix. The image and audio are discarded right after the task starts. An empty answer
 * only produces a toast.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import gov.hk.ogcio.tellme1823.tasks.CaptchaVerifyTask;

class CaptchaSubmitListener implements View.OnClickListener {

    private final MainFormActivity activity;

    CaptchaSubmitListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // user has clicked continue
        AppUtils.loadLanguagePreference(activity);
        final String inputStr = ((EditText) activity.captchaDialog.findViewById(R.id.edt_captcha))
                .getText().toString();
        // Only a non-empty answer is sent; with no text the dialog stays unchanged and the toast
        // asks for input.
        if (inputStr != null && inputStr.length() > 0) {
            // Disable the buttons and show a progress bar
            activity.captchaDialog.findViewById(R.id.btn_cancel).setEnabled(false);
            activity.captchaDialog.findViewById(R.id.btn_continue).setEnabled(false);
            activity.captchaDialog.findViewById(R.id.prg_captcha).setVisibility(View.VISIBLE);
            // Hide even the captcha/audio button.
            if ("voice".compareTo(activity.prefs.getString("prefCaptchaType", "text")) == 0) {
                activity.captchaDialog.findViewById(R.id.btn_audio_captcha).
                        setVisibility(View.INVISIBLE);
            } else {
                activity.captchaDialog.findViewById(R.id.img_captcha).
                        setVisibility(View.INVISIBLE);
            }
            final String suffix








                    = activity.getResources().getString(R.string.param_captcha_check_url_suffix);
            // The verify URL is the token followed by the suffix resource, and the last argument
            // tells the task whether the answer was for the voice CAPTCHA.
            activity.captchaVerifyTask = new CaptchaVerifyTask(
                    activity, activity.httpClient,
                    activity.captchaToken + suffix,
                    "voice".compareTo(activity.prefs.getString("prefCaptchaType",
                            "text")) == 0);
            activity.captchaVerifyTask.execute(inputStr);
            // Clean up immediately
            activity.captchaBitmap = null;
            activity.deleteCaptchaAudioFile();
            // Now we wait and see whether this works
        } else {
            Toast.makeText(activity, R.string.dlg_captcha_empty,
                    Toast.LENGTH_LONG).show();
        }
    }
}
