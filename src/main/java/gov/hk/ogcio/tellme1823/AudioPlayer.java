/*
 * Wraps a MediaPlayer that each constructor creates and prepares from a file descriptor or a path,
 * so start can be called at once. When playback completes, message 3 is posted to the current
 * handler, which setHandler can swap or set to null to silence. A caller ends use with
 * stopAndRelease or resetAndRelease; after either, the released player cannot be used again.
 */
package gov.hk.ogcio.tellme1823;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.FileDescriptor;
import java.io.IOException;

// Notifies the handler when the playback is completed.
public class AudioPlayer implements MediaPlayer.OnCompletionListener {
	
	private Handler handler = null;	
	private MediaPlayer player = null;
	
	public AudioPlayer(Handler _handler, FileDescriptor _fd) throws IOException {
		handler = _handler;
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		try {
			player.setDataSource(_fd);
			player.prepare();
		} catch (IOException e) {
			// The half-set-up player is released before rethrowing because the caller never
			// receives a reference to it and could not release it otherwise.
			player.release();
			throw e;
		}
	}
	
	public AudioPlayer(Handler _handler, String _path) throws IOException {
		handler = _handler;
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		try {
			player.setDataSource(_path);
			player.prepare();
		} catch (IOException e) {
			player.release();
			throw e;
		}
	}
	
	public int getDuration() {
		return player.getDuration();
	}
	
	public void setHandler(Handler _handler) { 
		handler = _handler;
	}
	
	public void start() {
		player.start();
	}
	
	public void stopAndRelease() {
		player.stop();
		player.release();
	}

	public void resetAndRelease() {
		player.reset();
		player.release();		
	}
	
	public void onCompletion(MediaPlayer mp) {
		if (handler != null) {
			Message.obtain(handler, 3).sendToTarget();
		}
	}
}
