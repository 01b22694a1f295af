/*
 * Discards the current voice clip: sets voiceMode to 0, deletes the audio file unless
 * hasSavedVoiceDetails reports true, clears the path and refreshes the details panel and recording
 * controls.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;

import java.io.File;

class DiscardRecordingListener implements View.OnClickListener {

	final MainFormActivity activity;

	DiscardRecordingListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(View v) {
		activity.voiceMode = 0;
		if (!activity.hasSavedVoiceDetails()) {
			new File(activity.voiceFilePath).delete();
		}
		activity.voiceFilePath = null;
		activity.updateVoiceDetailsPanel();
		activity.updateRecordingControls();
	}
}
