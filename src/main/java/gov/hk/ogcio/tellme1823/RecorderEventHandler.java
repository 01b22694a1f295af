/*
 * Updates the activity's shared voice state in response to recording and playback messages:
 * voiceMode, voiceFilePath, voiceStartTime and the pending code-4 timer messages on timerHandler.
 * Code 1 reports a recorder error, code 2 a recorder info event, code 3 the end of playback and
 * code 4 a timer tick that refreshes the recording controls. When the activity is not active, the
 * outcome is also shown as a notification.
 */
package gov.hk.ogcio.tellme1823;

import android.content.res.Resources;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

class RecorderEventHandler extends Handler {

	final MainFormActivity activity;

	RecorderEventHandler(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		AppUtils.loadLanguagePreference(activity);
		String msgStr = null;

		switch (msg.what) {
		case 1:
			msgStr = activity.getResources().getString(
					R.string.msg_media_recorder_error_fmt, msg.arg1,
					msg.arg2);
			activity.voiceMode = 0;
			// An error discards the partial clip; voiceRecorder must still be set here, because
			// its output path gives the file to delete.
			new File(activity.voiceRecorder.getOutputPath()).delete();

			activity.voiceStartTime = 0;
			activity.timerHandler.removeMessages(4);
			if (!activity.isActive) {
				activity.showVoiceNotification(
						activity.getResources().getString(
								R.string.msg_voice_details_recording_stopped));
			}
			activity.onRecordingError(
					msgStr);
			activity.updateRecordingControls();
			break;

		case 2:
			Resources r = activity.getResources();
			if (msg.arg1 == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
				String errStr = r
						.getString(
								R.string.msg_media_recorder_max_duration_reached_min_fmt,
								r.getInteger(R.integer.param_voice_details_max_duration_minute));
				Toast.makeText(activity.getApplicationContext(), errStr,
						Toast.LENGTH_LONG).show();

				// Reaching the maximum duration keeps the clip: mode 2, the path is saved and the
				// duration is set to the cap, so a 3-minute limit gives 180 seconds.
				activity.voiceMode = 2;
				activity.voiceFilePath = activity.voiceRecorder.getOutputPath();
				activity.voiceDurationSeconds = activity.maxVoiceMinutes * 60;
				if (!activity.isActive) {
					activity.showVoiceNotification(errStr);
				}
			} else {
				msgStr = r.getString(R.string.msg_media_recorder_error_fmt,
						msg.arg1, msg.arg2);

				activity.voiceMode = 0;
				new File(activity.voiceRecorder.getOutputPath()).delete();
				if (!activity.isActive) {
					activity.showVoiceNotification(
							activity.getResources().getString(
									R.string.msg_voice_details_recording_stopped));
				}
			}

			activity.voiceStartTime = 0;
			activity.timerHandler.removeMessages(4);
			// msgStr is still null after the max-duration branch, so onRecordingError receives
			// null there.
			activity.onRecordingError(
					msgStr);
			activity.updateRecordingControls();
			break;

		case 3:
			activity.voiceMode = 2;
			activity.voiceStartTime = 0;
			activity.timerHandler.removeMessages(4);
			if (!activity.isActive) {
				activity.showVoiceNotification(
						activity.getResources().getString(
								R.string.msg_voice_details_playback_completed));
			}
			activity.onVoicePlaybackError(null);
			activity.updateRecordingControls();
			break;

		case 4:
			activity.updateVoiceRecordingControls();
			break;
		}
	}
}
