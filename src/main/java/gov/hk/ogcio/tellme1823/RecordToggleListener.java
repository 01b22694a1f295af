package gov.hk.ogcio.tellme1823;

import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.IOException;

/**
 * Starts recording when voiceMode is 0; any other mode stops it.
 */
class RecordToggleListener implements View.OnClickListener {

    private final MainFormActivity activity;

    RecordToggleListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Detect whether recording or stopping
        if (activity.voiceMode == 0) {
            // voiceMode means 0 idle, 1 recording and 2 clip recorded, going by this handler.
            activity.voiceMode = 1;
            // Now begin recording
            activity.voiceRecorder = new AudioRecorder(activity.timerHandler,
                    activity.maxVoiceMinutes * 60 * 1000);
            // Get a handle to where we want to go
            String audioDirPath = AppUtils.getStoragePath(activity);
            File testDir = new File(audioDirPath);
            // A failed mkdirs is not checked; the error shows up when recording starts.
            if (!testDir.exists()) {
                // Create here
                testDir.mkdirs();
                // Let's ignore failure; we'll handle that when we try
                // to hook up the recorder
            }
            // Form unique file name
            long now = System.currentTimeMillis();
            // The name comes from the current time; the audio is saved as .amr.
            final String baseName = AppUtils.buildAudioFileName(activity, now);
            final String fileName = baseName + ".amr";
            // This assumes getStorageDir returns a path ending in a separator.
            final String filePath = audioDirPath + fileName;
            try {
                // If any of these steps throws, the mode goes back to 0 and the wake lock, the
                // phone-state listening and the recorder are released.
                activity.acquireWakeLock();
                activity.startPhoneStateListening();
                // Recording starts only after the wake lock and phone-state listener are in place,
                // so an incoming call can stop it.
                activity.voiceRecorder.startRecording(filePath);
            } catch (Exception ioe) {
                activity.voiceMode = 0;
                activity.releaseWakeLock();
                activity.stopPhoneStateListening();
                activity.voiceRecorder.reset();
                // Just report failure
                activity.onRecordingError(activity.getResources().getString(
                        R.string.msg_media_recorder_recording_failed));
                // The recorder is cleared so a later tap starts fresh at mode 0.
                activity.voiceRecorder = null;
                return;
            }
            // Don't wait for the callback to get a start time.
            activity.voiceStartTime = SystemClock.uptimeMillis();
            // This schedules the first tick, message 4, 100 ms after start. The stop path removes
            // it.
            activity.timerHandler.sendEmptyMessageDelayed(
                    4,
                    100L);
        } else {
            // Already recording; stop immediately
            activity.voiceStartTime = 0;
            // Pending ticks are removed before the mode changes, so no update runs on a stopped
            // recorder.
            activity.timerHandler.removeMessages(
                    4);
            // Change mode right away
            activity.voiceMode = 2;
            // The wake lock and phone listener are released before the stop, so they are freed
            // even if it throws.
            activity.releaseWakeLock();
            activity.stopPhoneStateListening();
            try {
                activity.voiceRecorder.stopAndRelease();
            } catch (RuntimeException stopFailed) {
                // Stopped before any audio came in: the clip is dropped and the recorder freed
                activity.voiceMode = 0;
                activity.voiceRecorder.reset();
                // The output path is still readable after reset, and the partial file is deleted.
                new File(activity.voiceRecorder.getOutputPath()).delete();
                activity.voiceRecorder = null;
                activity.onRecordingError(activity.getResources().getString(
                        R.string.msg_media_recorder_recording_failed));
                activity.updateRecordingControls();
                return;
            }
            // Retrieve file path
            activity.voiceFilePath = activity.voiceRecorder.getOutputPath();
            activity.voiceRecorder = null;
            // Now, check if this clip can get a duration field
            try {
                AudioPlayer player = new AudioPlayer(null,
                        activity.voiceFilePath);
                // getDuration is in milliseconds, so 65400 becomes 65 seconds (whole seconds,
                // rounded down).
                activity.voiceDurationSeconds = player.getDuration() / 1000;
                // The player is only used to read the length, and is released at once.
                player.resetAndRelease();
            } catch (IOException ioe) {
                // The duration is left unchanged
            }

            // Also need to display relevant controls
            activity.updateVoiceDetailsPanel();
        }
        // Update controls
        activity.updateRecordingControls();
    }
}
