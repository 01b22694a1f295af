/*
 * Discards the current video recording by setting record state 0, deleting the file and its
 * content-provider entry, clearing both references and refreshing the controls.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;

import java.io.File;

class DeleteRecordingClickListener implements View.OnClickListener {
	final VideoCameraActivity videoActivity;
	
	DeleteRecordingClickListener(VideoCameraActivity videoActivity) {
		super();
		this.videoActivity = videoActivity;
	}

	@Override
	public void onClick(View v) {
		// Set the correct internal states.
		videoActivity.recordState = 0;
		// Requires a recording to exist: a null recordedFilePath makes the File constructor throw
		// NullPointerException.
		File file = new File(videoActivity.recordedFilePath);
		file.delete();
		videoActivity.recordedFilePath = null;
		
		// Also remove the entry through the ContentResolver.
		videoActivity.getContentResolver().
			delete(videoActivity.savedVideoUri, null, null);
		videoActivity.savedVideoUri = null;
		
		videoActivity.updateControls();

	}

}
