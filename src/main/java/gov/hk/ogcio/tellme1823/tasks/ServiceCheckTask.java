/*
 * Fetches a json document from a url, falling back to a cached copy, and then removes files from
 * the app storage folder that nothing still refers to. syncAndCleanFiles runs in the background.
 * It gathers the storage-relative names referenced by transaction attachment rows and by the forms
 * saved as tempForm.bin and savedForm.bin. It then deletes every other file in the folder, along
 * with matching audio, image and video MediaStore rows, and returns the json. sendResult posts
 * either the recorded exception or the json to the handler, and attach swaps in the handler and
 * context of a new activity.
 */
package gov.hk.ogcio.tellme1823.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import gov.hk.ogcio.tellme1823.AppUtils;
import gov.hk.ogcio.tellme1823.FormData;
import gov.hk.ogcio.tellme1823.providers.TxnAtthContract;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServiceCheckTask extends AsyncTask<Void, Integer, String> {
	
	private Handler handler;
	private DefaultHttpClient httpClient;
	private String url;
	private Context context;
	/**
	 * Set only when the fetch failed and no cached json exists. sendResult checks it before using
	 * the json.
	 */
	private Exception exception;
	
	public ServiceCheckTask(Handler handler,
			DefaultHttpClient httpClient, String url, Context context){
		super();
		this.handler = handler;
		this.httpClient = httpClient;
		this.url = url;
		this.context = context;
	}

	/**
	 * Adds names relative to tempPath: with tempPath /s/, the path /s/x.jpg is stored as x.jpg,
	 * matching the bare names File.list returns.
	 */
	private void collectReferencedFiles(FormData formData,
			HashSet<String> fileSet, String tempPath) {
		if (formData != null){
			int len = tempPath.length();
			// get main file record
			String filePath = formData.filePath;
			if ((filePath != null) && (filePath.length() > 0))
				fileSet.add(filePath.substring(len));
			// get files in image records
			int maxImageNum = formData.images.size();
			String[] projection = new String[] { MediaStore.Images.Media.DATA };
			for (int i = 0; i < maxImageNum; i++){
				String id = (String) formData.images.get(i);
				// images and attachments are read as parallel lists: entry i of images is a
				// MediaStore id, and entry i of attachments is its mime type.
				String mimeType = (String) formData.attachments.get(i);
				Uri uri = null;
				if ("vnd.android.cursor.dir/image".compareTo(mimeType) == 0)
					uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
				else
				if ("vnd.android.cursor.dir/video".compareTo(mimeType) == 0)
					uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
				// Mime types other than the image and video directory types get no uri, so those
				// entries add nothing.
				if (uri != null){
					Cursor c = null;
					try {
						c = context.getContentResolver().query(uri, projection, null, null, null);
						// Only the first row is read. A path outside tempPath cannot name a file
						// in the folder, so it is not added.
						if ((c != null) && (c.moveToNext())) {
							String path = c.getString(0);
							if ((path != null) && (path.length() > 0) && path.startsWith(tempPath))
								fileSet.add(path.substring(len));
						}
					} finally {
						if (c != null) {
							c.close();
						}
					}
				}
			}
		}
	}

	protected String syncAndCleanFiles(Void... params){
		HttpGet fetch = new HttpGet(this.url);
		String json = null;
		try {
			HttpResponse response = this.httpClient.execute(fetch);
			// The body is read before the status is checked. A status other than 200 is turned
			// into an IOException, so it takes the same cached-json path as a network failure.
			json = EntityUtils.toString(response.getEntity());
			// an error status carries an error page, not the json
			if (response.getStatusLine().getStatusCode() != 200)
				throw new IOException(response.getStatusLine().toString());
			// persist the json
			AppUtils.saveJson(this.context, json);
		} catch (IOException e) {
			// try to load cached json instead
			json = AppUtils.loadJson(this.context);
			// With a cached copy, the failure is not reported and the cached json is returned.
			// Without one, json stays null and the exception goes to sendResult.
			if (json == null)
				exception = e;
		}

		// delete unused files in temp folder 
		String tempPath = AppUtils.getStoragePath(this.context);
		// Cleanup runs whatever the outcome of the fetch.
		int len = tempPath.length();
		String[] projection = new String[] { MediaStore.Images.Media.DATA };
		HashSet<String> fileSet = new HashSet<String>(20);
		Cursor c = null;
		try {
			// files in txn_att record should never be deleted
			c = this.context.getContentResolver().query(TxnAtthContract.txnAtthsUri, projection, null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					String path = c.getString(0);
					if ((path != null) && (path.length() > 0) && path.startsWith(tempPath)) 
						fileSet.add(path.substring(len));
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// files in both the tempForm.bin & savedForm.bin should never be deleted
		FormData formData;
		formData = AppUtils.loadFormState(this.context, "tempForm.bin");
		collectReferencedFiles(formData, fileSet, tempPath);
		formData = AppUtils.loadFormState(this.context, "savedForm.bin");
		collectReferencedFiles(formData, fileSet, tempPath);

		File path = new File(tempPath);
		// list() returns null when the folder is missing or unreadable, and then nothing is
		// deleted.
		String[] fileList = path.list();
		ContentResolver cr = this.context.getContentResolver();
		String[] selectionArgs = new String[1];
		if (fileList != null){
			for (int i = 0; i < fileList.length; i++){
				// For a file a.jpg that is not in fileSet, the file is deleted, along with any
				// audio, image or video MediaStore rows whose DATA equals tempPath + a.jpg.
				if (!fileSet.contains(fileList[i])){
					new File(tempPath, fileList[i]).delete();
					selectionArgs[0] = tempPath + fileList[i];
					cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.AudioColumns.DATA + "=?", selectionArgs);
					cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", selectionArgs);
					cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA + "=?", selectionArgs);
				}
			}
		}
		
		return json;
	}
	
	// Every time the object is attached to a different activity
	public void attach(Handler handler, Context context){
		this.handler = handler;
		this.context = context;
	}
	
	protected void sendResult(String result) {
		
		Message m;
		
		// Code 8802 carries the exception and 8801 the json. The message goes to whichever handler
		// was set last, by the constructor or by attach.
		if (this.exception != null)
			m = Message.obtain(this.handler, 8802, this.exception);
		else
			// no exception: send the json
			m = Message.obtain(this.handler, 8801, result);

		// send json or exception to the activity
		m.sendToTarget();

		super.onPostExecute(result);
	}
	
	// ///////////////////////////////////////////////////////////////////
	
	@Override
	protected String doInBackground(Void... params) {
		return syncAndCleanFiles(params);
	}

	@Override
	protected void onPostExecute(String result) {
		sendResult(result);
	}
	
}
