/*
 * Toggles video recording: in state 0 it starts the camcorder, holds a wake lock, sets state 1,
 * notes the start time and schedules timer message 1 after 100 ms; in any other state it stops
 * timer and wake lock, then stops recording.
 */
package gov.hk.ogcio.tellme1823;

import android.os.SystemClock;
import android.view.View;

class RecordButtonClickListener implements View.OnClickListener {
	final VideoCameraActivity videoActivity;

	RecordButtonClickListener(VideoCameraActivity videoActivity) {
		super();
		this.videoActivity = videoActivity;
	}

	@Override
	public void onClick(View view) {
		if (videoActivity.recordState == 0) {
			if (!videoActivity.camcorderView.startRecording()) {
				// On a failed start nothing changes and the controls are not refreshed.
				return;
			}
			
			videoActivity.acquireWakeLock();
			videoActivity.recordState = 1;
			videoActivity.recordStartTime = SystemClock.uptimeMillis();
			
			// Start the timer updates.
			videoActivity.timerHandler.sendEmptyMessageDelayed(1, 100L);
			
		} else {
			// Reset.
			videoActivity.recordStartTime = 0;
			videoActivity.timerHandler.removeMessages(1);
			videoActivity.releaseWakeLock();
			
			if (videoActivity.camcorderView.stopRecording()) {
				// Play back the recording.
				videoActivity.startPlayback();
			}
			else {
				// A failed stop leaves nothing to play back, so the state returns to 0 and both
				// references are cleared.
				videoActivity.recordState = 0;
				videoActivity.recordedFilePath = null;
				videoActivity.savedVideoUri = null;
			}
		}
		
		// Refresh the button and the indicator.
		videoActivity.updateControls();
	}		
}
