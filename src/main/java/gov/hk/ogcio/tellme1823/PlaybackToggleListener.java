/*
 * Toggles playback of the recorded voice file on the form. From mode 2 it validates the file,
 * opens an AudioPlayer, takes the wake lock and phone-state listening, and schedules timer message
 * 4; any other mode undoes those steps and returns to mode 2.
 */
package gov.hk.ogcio.tellme1823;

import android.os.SystemClock;
import android.view.View;

class PlaybackToggleListener implements View.OnClickListener {

	final MainFormActivity activity;

	PlaybackToggleListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(View v) {
		// voice mode 2: recording available, 3: playing back
		if (activity.voiceMode == 2) {
			// Mode 3 is set before validation and put back to 2 on each failure path.
			activity.voiceMode = 3;
			if (!activity.validateVoiceFile(true)) {
				activity.voiceMode = 2;
				return;
			}

			try {
				activity.voicePlayer = new AudioPlayer(activity.timerHandler, activity.voiceFilePath);
			} catch (Exception e) {
				activity.voiceMode = 2;
				activity.onVoicePlaybackError(
						e.toString());
				activity.voicePlayer = null;
				return;
			}
			// Milliseconds to whole seconds, e.g. 4500 ms gives 4.
			activity.voiceDurationSeconds = activity.voicePlayer.getDuration() / 1000;

			activity.acquireWakeLock();

			activity.startPhoneStateListening();

			// start Playing
			activity.voicePlayer.start();
			activity.voiceStartTime = SystemClock.uptimeMillis();
			activity.timerHandler.sendEmptyMessageDelayed(
					4, 100);
		} else {
			activity.voiceStartTime = 0;
			activity.timerHandler.removeMessages(4);

			activity.voiceMode = 2;

			activity.releaseWakeLock();

			activity.stopPhoneStateListening();

			// stop Playing
			activity.voicePlayer.stopAndRelease();
			activity.voicePlayer = null;
		}
		activity.updateRecordingControls();
	}
}
