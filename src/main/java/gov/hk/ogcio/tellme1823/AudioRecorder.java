/*
 * Records microphone audio into a 3GPP file with the AMR-NB encoder through a MediaRecorder
 * created in the constructor, capped by a maximum duration in milliseconds. Errors reported as
 * unknown go to the handler as message 1, and unknown-info or max-duration-reached events as
 * message 2, each carrying what in arg1 and extra in arg2. One recorder serves a single
 * startRecording, ended by stopAndRelease or reset, which both release it.
 */
package gov.hk.ogcio.tellme1823;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class AudioRecorder implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
	
	private Handler handler = null;
	private int maxDuration = 0;
	private MediaRecorder recorder = null;
	private String outputPath = null;

	public AudioRecorder(Handler _handler, int _maxDuration) {
		handler = _handler;
		maxDuration = _maxDuration;
		recorder = new MediaRecorder();
		recorder.setOnErrorListener(this);
		recorder.setOnInfoListener(this);
	}
	
	public void stopAndRelease() {
		recorder.stop();
		recorder.release();
	}
	
	public void setHandler(Handler _handler) {
		handler = _handler;				
	}
	
	public void startRecording(String path) throws IOException {
		outputPath = path;
		// MediaRecorder needs the source before the output format and the format before the
		// encoder; another order throws IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// Zero or a negative value disables the limit.
		recorder.setMaxDuration(maxDuration);
		recorder.setOutputFile(outputPath);
		
		recorder.prepare();
		recorder.start();
	}
	
	public void reset() {
		recorder.reset();
		recorder.release();
	}
	
	public String getOutputPath() { return outputPath; }

	public void onError(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
			Message.obtain(handler, 1, what, extra)
				.sendToTarget();
		}
	}

	public void onInfo(MediaRecorder mr, int what, int extra) {
		switch (what) {
		case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			Message.obtain(handler, 2, what, extra).
				sendToTarget();
			break;
		}		
	}
}
