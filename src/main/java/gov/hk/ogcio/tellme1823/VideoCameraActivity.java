/*
 * Records a video clip with a camcorder view, then plays it back and returns its media-store Uri
 * to the caller. recordState drives the screen: 0 is ready, 1 is recording with a ticking timer,
 * and 2 is playback of the saved file. updateControls applies each state to the views. The handler
 * and updateRecordingTime re-post themselves once a second while recording. startPlayback
 * registers the file with the media store and starts a scan. Back is refused while recording or
 * while that scan client is held.
 */
package gov.hk.ogcio.tellme1823;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoCameraActivity extends Activity {
	CamcorderView camcorderView;
	MediaScanClient mediaSaveTask = null;
	/**
	 * Given to the camcorder view so recording events and the once-a-second ticks are delivered on
	 * the UI thread.
	 */
	final Handler timerHandler = new VideoRecordHandler(this);
	private View recordingTimeBar;
	private ImageView recordingIndicator;
	private TextView recordingDurationText;
	private ImageButton recordButton;
	private ImageButton removeButton;
	private VideoView videoPreview;
	private MediaController mediaController;
	private PowerManager.WakeLock wakeLock;
	int maxMinutes;
	int maxSeconds;
	String recordedFilePath;
	Uri savedVideoUri;
	long recordStartTime;
	int recordState;

	final void startPlayback() {
		recordState = 2;
		
		// Takes the path of the clip just recorded; the file title and media-store row are derived
		// from it.
		recordedFilePath = camcorderView.getLastRecordedVideoFilePath();
		
		int pathIndex = recordedFilePath.lastIndexOf('/');
		int extIndex = recordedFilePath.lastIndexOf('.');
		String videoFileTitle;
		
		// Example: "/x/clip_01.mp4" gives "clip_01". With no slash, no dot, or a dot before the
		// last slash, the whole path is used as the title.
		if (pathIndex > 0 && extIndex > 0 && extIndex > pathIndex) {
			videoFileTitle = recordedFilePath.substring(pathIndex + 1, extIndex);
		}
		else
			videoFileTitle = recordedFilePath;

		ContentValues values = new ContentValues();

		values.put(MediaStore.Video.Media.DATA, recordedFilePath);
		values.put(MediaStore.Video.Media.TITLE, videoFileTitle);
		
		// Keeps the inserted row's Uri; onBackPressed returns it as the result data.
		savedVideoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		mediaSaveTask = new MediaScanClient(this, recordedFilePath);
		
		videoPreview.setVideoPath(recordedFilePath);
		videoPreview.requestFocus();
		videoPreview.start();
	}
	
	final void updateControls() {
		Resources res = getResources();
		
		switch (this.recordState) {
		case 0:
			camcorderView.setVisibility(View.VISIBLE);
			recordingTimeBar.setVisibility(View.VISIBLE);
			videoPreview.setVisibility(View.INVISIBLE);
			recordingIndicator.setVisibility(View.INVISIBLE);
			// Resets the shown time to 0:00 against the configured limit before each recording.
			recordingDurationText.setText(res.getString(R.string.txt_recording_time_fmt, 0, 0, maxMinutes, maxSeconds));
			recordButton.setImageDrawable(res.getDrawable(R.drawable.ic_record));
			recordButton.setEnabled(true);
			removeButton.setEnabled(false);
			break;
		case 1:
			camcorderView.setVisibility(View.VISIBLE);			
			recordingTimeBar.setVisibility(View.VISIBLE);
			videoPreview.setVisibility(View.INVISIBLE);
			recordingIndicator.setVisibility(View.VISIBLE);
			recordingDurationText.setText(res.getString(R.string.txt_recording_time_fmt, 0, 0, maxMinutes, maxSeconds));
			recordButton.setImageDrawable(res.getDrawable(R.drawable.ic_stop));
			recordButton.setEnabled(true);
			removeButton.setEnabled(false);
			break;
		case 2:
			camcorderView.setVisibility(View.INVISIBLE);
			recordingTimeBar.setVisibility(View.INVISIBLE);
			videoPreview.setVisibility(View.VISIBLE);
			recordButton.setImageDrawable(res.getDrawable(R.drawable.ic_record));
			// In playback, recording is disabled and only removal is offered.
			recordButton.setEnabled(false);
			removeButton.setEnabled(true);
			break;
		}
	}

	final void updateRecordingTime() {
		long startTime = recordStartTime;
		// Example: started at uptime 10000 and now 75500, so duration is 65 s, shown as 1:05. The
		// next tick is posted for 10000 + 66 × 1000 = 76000.
		long duration=(SystemClock.uptimeMillis()-startTime)/1000;
		int minutes = (int)(duration/60);
		int seconds = (int)(duration%60);
		// Alternates the LED each second: even seconds show the idle image and odd seconds the
		// recording image.
		int indicatorResId = (seconds%2 == 0) ?  R.drawable.idle_led : R.drawable.recording_led;

		recordingIndicator.setImageDrawable(getResources().getDrawable(indicatorResId));
		
		String recordingTime = getResources().getString(R.string.txt_recording_time_fmt, minutes, seconds, maxMinutes, maxSeconds);
		
		recordingDurationText.setText(recordingTime);
		
		// schedule the next update at the start of the next full second
		timerHandler.sendEmptyMessageAtTime(1, startTime + ((minutes * 60 + seconds + 1) * 1000));
	}
	
	final void acquireWakeLock() {
		// Created lazily with flags that turn the screen on bright and keep it lit briefly after
		// release.
		if (wakeLock == null) {
			PowerManager powerManager=(PowerManager) getSystemService(Context.POWER_SERVICE);
			int flags=PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
			wakeLock=powerManager.newWakeLock(flags, VideoCameraActivity.class.getName());
		}

		wakeLock.acquire();
	}
	
	final void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			// Cleared so the next acquire builds a new lock.
			wakeLock=null;
		}		
	}
	
	@Override
	public void onBackPressed() {
		// Leaving is blocked during recording and while the media scan client is still held.
		if (this.recordState == 1 || this.mediaSaveTask != null) {
			Resources res = getResources();
			String msg = res.getString(R.string.msg_video_recording_in_progress);
			
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
		else {
			if (savedVideoUri != null) {
				Intent intent = new Intent();
				
				intent.setData(savedVideoUri);
				setResult(RESULT_OK, intent);
			}
			else
				setResult(RESULT_CANCELED);

			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.loadLanguagePreference(this);
		int maxDuration = getResources().getInteger(R.integer.param_video_max_duration_second);
		
		// Example: a 90-second limit gives 1 minute and 30 seconds for the time display.
		maxMinutes = maxDuration / 60;
		maxSeconds = maxDuration % 60;
		recordState = 0;
		setContentView(R.layout.view_video_camera);
	
		camcorderView = (CamcorderView)findViewById(R.id.camcorder_view);
		camcorderView.setHandler(timerHandler);
		recordingTimeBar = findViewById(R.id.recording_time_bar);
		videoPreview = (VideoView)findViewById(R.id.vv_preview);
		mediaController = new MediaController(this);
		videoPreview.setMediaController(mediaController);
		recordingIndicator = (ImageView)findViewById(R.id.img_recording_indicator);
		recordingDurationText = (TextView)findViewById(R.id.txt_recording_duration);
		recordButton = (ImageButton)findViewById(R.id.btn_record);
		removeButton = (ImageButton)findViewById(R.id.btn_remove);

		recordButton.setOnClickListener(new RecordButtonClickListener(this));
		removeButton.setOnClickListener(new DeleteRecordingClickListener(this));
		
		updateControls();
	}

	@Override
	protected void onPause() {
		// Goes through the record button's own click listener, the same path as a user tap, so
		// recording is not left running while paused.
		if (this.recordState == 1)
			recordButton.performClick();
		else if (this.recordState == 2 && this.videoPreview.isPlaying())
			videoPreview.pause();

		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (this.recordState == 2)
			videoPreview.requestFocus();
	}
}
