package gov.hk.ogcio.tellme1823;

import android.view.View;

/**
 * Plays the audio CAPTCHA if one is available, otherwise refreshes the dialog.
 */
class AudioCaptchaListener implements View.OnClickListener {

    private final MainFormActivity activity;

    AudioCaptchaListener(MainFormActivity activity) {
        this.activity = activity;
    }

    /**
     * The path is read on each click and never cached here, so the branch taken follows the
     * activity's current state.
     */
    @Override
    public void onClick(View view) {
        // A null audio path means no clip is loaded, so a new CAPTCHA is fetched instead.
        if (activity.captchaAudioPath != null) {
            activity.playCaptchaAudio();
        } else {
            activity.refreshCaptchaDialog();
        }
    }
}
