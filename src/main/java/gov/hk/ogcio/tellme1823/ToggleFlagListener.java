/*
 * Click handler that flips voiceDetailsShown and then calls updateVoiceDetailsPanel, so the panel
 * follows the flag's new value.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;

class ToggleFlagListener implements View.OnClickListener {

    private final MainFormActivity activity;

    ToggleFlagListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.voiceDetailsShown = !activity.voiceDetailsShown;
        activity.updateVoiceDetailsPanel();
    }
}
