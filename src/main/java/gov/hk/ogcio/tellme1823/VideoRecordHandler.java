/*
 * Handles messages for VideoCameraActivity: 1 refreshes the recording time, 2 returns recording to
 * state 0, and 3 ends a recording and plays it back only when the maximum duration was reached.
 * Cases 2 and 3 both release the wake lock, clear the start time, cancel pending timer messages
 * and refresh the controls; other message codes are ignored.
 */
package gov.hk.ogcio.tellme1823;

import android.content.res.Resources;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class VideoRecordHandler extends Handler {
	final VideoCameraActivity videoActivity;

	VideoRecordHandler(VideoCameraActivity videoActivity) {
		// The no-argument Handler constructor binds to the creating thread's looper, so the
		// handler must be built on a thread that has one.
		super();
		this.videoActivity = videoActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		Resources res = videoActivity.getResources();
		
		switch (msg.what) {
		case 1:
			videoActivity.updateRecordingTime();
			break;
			
		case 2:
			videoActivity.recordState = 0;
			videoActivity.releaseWakeLock();
			videoActivity.recordStartTime = 0;
			videoActivity.timerHandler.removeMessages(1);
			
			// Initialize the record button and refresh the indicator.
			videoActivity.updateControls();
			
			break;
	
		case 3:
			videoActivity.releaseWakeLock();
			// arg1 carries the recorder's info code; any other code resets the state to 0 without
			// playback.
			if (msg.arg1 == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
				String info = res.getString(R.string.
					msg_media_recorder_max_duration_reached_min_and_sec_fmt, 
					videoActivity.maxMinutes, videoActivity.maxSeconds);
				Toast.makeText(videoActivity.getApplicationContext(), 
					info, Toast.LENGTH_LONG).show();
				
				// Play back the recording.
				videoActivity.startPlayback();
				
			} else {
				videoActivity.recordState = 0;
			}
			
			videoActivity.recordStartTime = 0;
			
			videoActivity.timerHandler.removeMessages(1);
			
			// Initialize the record button and refresh the indicator.
			videoActivity.updateControls();
			
			break;
		}
	}	
}
