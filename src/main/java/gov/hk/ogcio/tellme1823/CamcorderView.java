/*
 * Records camera video with microphone audio into a timestamped file while showing the preview on
 * this surface view. The recorder is first prepared when the surface is created and released when
 * the surface is destroyed; startRecording and stopRecording drive it between those callbacks.
 * After each stop, start failure, error or duration limit, the recorder is released and a fresh
 * one is prepared with a new output path, so outputFilePath names the file the next recording will
 * write. Outcomes reach the UI through Toasts, return values and messages posted to the handler
 * given to setHandler.
 */
package gov.hk.ogcio.tellme1823;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class CamcorderView extends SurfaceView implements MediaRecorder.OnErrorListener,
                                                          MediaRecorder.OnInfoListener,
                                                          SurfaceHolder.Callback {

    /**
     * Receives what 2 after a recorder error, and what 3 with the info code in arg1 after an info
     * event; setHandler has to be called before either can occur.
     */
    private Handler uiHandler;
    private SurfaceHolder surfaceHolder;
    private MediaRecorder recorder;

    /**
     * Read once in the constructor and multiplied by 1000 for setMaxDuration, so a value of 60
     * becomes 60000 milliseconds.
     */
    private int maxDurationSeconds;
    private int videoWidth;
    private int videoHeight;
    private String outputDir;
    /**
     * File the prepared recorder writes to; releaseRecorder deletes it whenever this is non-null,
     * so it is cleared wherever a finished recording must be kept.
     */
    private String outputFilePath;
    /**
     * Most recent completed recording, null until a successful stop or a duration limit sets it.
     */
    private String lastRecordedFilePath;

    public CamcorderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Get values from resources.
        final Resources r = context.getResources();
        maxDurationSeconds = r.getInteger(R.integer.param_video_max_duration_second);
        videoWidth = r.getInteger(R.integer.param_video_size_width);
        videoHeight = r.getInteger(R.integer.param_video_size_height);
        surfaceHolder = getHolder();
        // Registering the callback means no recorder exists until surfaceCreated, when a surface
        // is available for setPreviewDisplay.
        surfaceHolder.addCallback(this);
        // Push-buffer surfaces are needed for camera preview on older Android versions; newer
        // versions ignore this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    
    /**
     * A non-null msg is first shown as a long Toast. Any partial file at outputFilePath is then
     * deleted, so callers that want to keep a recording must null that field first.
     */
    private void releaseRecorder(final String msg) {
        if (msg != null) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        }
        if (outputFilePath != null) {
            // delete the unfinished output file
            (new File(outputFilePath)).delete();
            outputFilePath = null;
        }
        // reset and release free the recorder; the field is then dropped, so every path
        // through here must call prepareRecorder before the next start.
        recorder.reset();
        recorder.release();
        recorder = null;
    }
    

    /**
     * Calls follow the order MediaRecorder's state machine requires: sources, output format, size
     * and encoders, output file and preview surface, and prepare last.
     */
    private void prepareRecorder() {
        
        recorder = new MediaRecorder();
        recorder.setOnErrorListener(this);
        recorder.setOnInfoListener(this);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setVideoSize(videoWidth, videoHeight);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
        recorder.setMaxDuration(maxDurationSeconds * 1000);

        // Create folder as necessary.
        if (outputDir == null) {
            outputDir = AppUtils.getStoragePath(getContext());
        }
        final File f = new File(outputDir);
        if ( ! f.exists() ) {
            f.mkdirs();
        }

        // Generate an output file's filename with timestamp.
        final long now = System.currentTimeMillis();
        final String timeStamp = AppUtils.buildVideoFileName(getContext(), now);
        final String videoFilename = timeStamp + ".mp4";
        // outputDir is joined without a separator, so the path from AppUtils.getStoragePath
        // must already end with one.
        outputFilePath = outputDir + videoFilename;
        
        recorder.setOutputFile(outputFilePath);        
        recorder.setPreviewDisplay( surfaceHolder.getSurface() );
        // A failed prepare is only logged, leaving an unprepared recorder; the next start then
        // throws, and startRecording rebuilds the recorder.
        try {
            recorder.prepare();
        }
        catch (IllegalStateException ex) {
            Log.e("IllegalStateException", ex.toString());
        }
        catch (IOException ex) {
            Log.e("IOException", ex.toString());
        }
    }
    

    /**
     * On any exception, the unfinished file is deleted, a Toast is shown, and a new recorder with
     * a new file is prepared so the caller can retry at once.
     */
    public boolean startRecording() {
        boolean failedToStart = false;
        try {
            recorder.start();
        }
        catch (Exception ex) {
            releaseRecorder( getContext().getString(R.string.msg_media_recorder_recording_failed) );
            prepareRecorder();
            failedToStart = true;
        }
        return ! failedToStart;
    }
    

    /**
     * On success, lastRecordedFilePath is saved before prepareRecorder overwrites outputFilePath,
     * so a later release never deletes the finished file. MediaRecorder's stop throws when no
     * valid data was recorded; that file is then discarded and false is returned.
     */
    public boolean stopRecording() {
        try {
            recorder.stop();
        }
        catch (RuntimeException ex) {
            releaseRecorder( ex.toString() );
            prepareRecorder();
            return false;
        }
        
        lastRecordedFilePath = outputFilePath;
        recorder.release();
        
        prepareRecorder();

        return true;
    }
    

    public String getLastRecordedVideoFilePath() {
        return lastRecordedFilePath;
    } 
    
    
    /**
     * Methods from OnErrorListener...
     */

    
    public void onError(MediaRecorder mr, int what, int extra) {
        
        // Only the unknown error code rebuilds the recorder and notifies the UI; other codes are
        // ignored.
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
            releaseRecorder( getResources().getString(R.string.msg_media_recorder_error_fmt,
                                                      what, extra) );                                     
            prepareRecorder();            
            // Inform UI that MediaRecorder stops to work
            Message m = Message.obtain(uiHandler, 2);
            m.sendToTarget();
        }
    }
    
    
    /**
     * Methods from OnInfoListener...
     */

    public void onInfo(MediaRecorder mr, int what, int extra) {
        
        // Both handled cases rebuild the recorder and post what 3 with the info code in arg1, so
        // the UI can tell an error from a time-limit stop.
        switch (what) {
        
            case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN :
                releaseRecorder( getResources().getString(R.string.msg_media_recorder_error_fmt,
                                                          what, extra) );                                        
                prepareRecorder();
                // Inform UI that MediaRecorder stops to work
                Message m = Message.obtain(uiHandler, 3, what, 0);
                m.sendToTarget();
                break;
            
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED :
                // Copying the path and then clearing outputFilePath keeps the file that reached
                // the limit when releaseRecorder runs.
                lastRecordedFilePath = outputFilePath;
                outputFilePath = null; // so that it doesn't delete the saved recording files         
                releaseRecorder(null);
                prepareRecorder();
                m = Message.obtain(uiHandler, 3, what, 0);
                m.sendToTarget();
                break;
                
            default :
                // Nothing to do.
        }       
    }


    /**
     * Methods from SurfaceHolder.Callback...
     */

    
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Nothing to do!
    }


    public void surfaceCreated(SurfaceHolder holder) {
        prepareRecorder();
    }


    public void surfaceDestroyed(SurfaceHolder holder) {
        // No replacement recorder is prepared here; surfaceCreated creates one when the surface
        // comes back.
        releaseRecorder(null);
    }


    public void setHandler(Handler handler) {
        uiHandler = handler;
    }
}
