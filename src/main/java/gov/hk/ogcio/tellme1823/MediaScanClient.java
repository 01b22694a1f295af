/*
 * Connects to the media scanner as soon as it is built, scans the one given file once connected,
 * then disconnects when the scan completes and clears the activity's mediaSaveTask.
 */
package gov.hk.ogcio.tellme1823;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
	private MediaScannerConnection scanner = null;
	private String filePath = null;
	final VideoCameraActivity videoActivity;
	
	MediaScanClient(VideoCameraActivity videoActivity, String filePath) {
		super();
		this.videoActivity = videoActivity;
		this.filePath = filePath;
		scanner = new MediaScannerConnection(videoActivity, this);
		scanner.connect();
	}
	
	@Override
	public void onMediaScannerConnected() {
		// A null MIME type lets the scanner infer the type from the file extension.
		scanner.scanFile(filePath, null);		
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		scanner.disconnect();
		videoActivity.mediaSaveTask = null;
	}	
}
