/*
 * Copies an image from a remote or gallery uri into the app storage folder, registers the local
 * copy in the MediaStore and passes the result to the listener. processInBackground downloads
 * through downloadImage, which also decodes the file to confirm it is readable as a bitmap. A copy
 * over 256 KB is rewritten as a subsampled JPEG, or byte-copied when compression returns false,
 * before being registered. A smaller copy is registered as downloaded. Each registering path
 * replaces filePath, uri, fileId and fileSize and writes any nonzero coordinates. reportResult
 * hands these fields, with succeeded and errorCode, to handleProcessAttachmentReturn on the UI
 * thread.
 */
package gov.hk.ogcio.tellme1823.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import gov.hk.ogcio.tellme1823.AppUtils;
import gov.hk.ogcio.tellme1823.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.net.io.CopyStreamException;
import org.apache.commons.net.io.Util;

public class ProcessPicasaTask extends AsyncTask<Void, Integer, Void> {
	private final String logTag = "ProcessPicasaAsyncTask";
	private BaseActivity listener = null;
	private String mimeType = null, fileId = null;
	private Uri uri = null;
	private String filePath = null;
	private double latitude = 0, longitude = 0;
	private long fileSize = -1;
	/**
	 * False only when the download fails (error code 2) or when neither a scaled nor a copied file
	 * could be written (error code 1). Error code 1 with a registered copy still leaves this true.
	 */
	private boolean succeeded = false;
	private int errorCode = 0; // 0 for no error; 1 for compression failed;
								// 2 for download failed

	public ProcessPicasaTask(BaseActivity listener, String mimeType, String fileId, Uri uri, double latitude, double longitude) {
		super();
		setListener(listener);
		this.mimeType = mimeType;
		this.fileId = fileId;
		this.uri = uri;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Writes the stream to fileName inside filePath and returns the decoded bitmap. It returns
	 * null when opening, copying or decoding fails.
	 */
	private Bitmap downloadImage(String filePath, String fileName, Uri tmpUri) {
		Bitmap bmp = null;
		File file = new File(filePath, fileName);
		try {
			// open an input stream for the uri
			InputStream inStream = null;
			// Uris under the gallery3d content authority are read through the content resolver.
			// Any other uri string is handed to java.net.URL, so it must use a scheme URL accepts,
			// such as http.
			if (tmpUri.toString().startsWith("content://com.google.android.gallery3d")) {
				// gallery content is read through the content resolver
				inStream = listener.getContentResolver().openInputStream(tmpUri);
			} else {
				// otherwise the uri is opened as a URL
				inStream = new URL(tmpUri.toString()).openStream();
			}
			OutputStream oos = new FileOutputStream(file);
			try {
				Util.copyStream(inStream, oos);
			} finally {
				oos.close();
				inStream.close();
			}

			// Obtain bitmap from downloaded file
			bmp = BitmapFactory.decodeFile(filePath + fileName);
		} catch (CopyStreamException e) {
			// Each of these failures is logged and leaves bmp null, which processInBackground
			// reports as error code 2.
			Log.d(logTag, "Exception: " + e.getMessage());
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			Log.d(logTag, "Exception: " + e.getMessage());
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.d(logTag, "Exception: " + e.getMessage());
			e.printStackTrace();
		} catch (MalformedURLException e) {
			Log.d(logTag, "Exception: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(logTag, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
		return bmp;
	}

	protected Void processInBackground(Void... params) {
		Log.d(logTag, "s:doInBackground(Void... params)");

		// insert Picasa or other photo metadata into the MediaStore
		Bitmap newBmp = null;
		boolean result = false;
		ContentResolver cr = listener.getContentResolver();

		// download the file into the storage folder

		String tempDir = AppUtils.getStoragePath(listener);

		File tempFile = new File(tempDir);
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
		// This timestamp names the downloaded file and becomes DATE_TAKEN for a file kept
		// unscaled.
		long dateTaken = System.currentTimeMillis();
		String picasaFileName = AppUtils.buildImageFileName(listener,
				dateTaken);

		String picasaFileShortName = picasaFileName + ".jpg";
		String picasaImgFilePath = tempDir + picasaFileShortName;

		// A null bitmap means the download or decode failed. The task then skips to error code 2,
		// leaving the source uri in place.
		newBmp = downloadImage(tempDir, picasaFileShortName, this.uri);
		if (newBmp != null) {
			File newFile = new File(tempDir, picasaFileShortName);
			long newSize = newFile.length();

			// 262144 bytes is 256 KB. A 400000-byte download is scaled, while a 200000-byte one is
			// registered as it is.
			if (newSize > 262144L) {
				// picasa photo needs scaling down
				int sampleSize = AppUtils.getSampleSize(picasaImgFilePath);

				// scale down photo
				dateTaken = System.currentTimeMillis();
				// Raised from 1 so compression is always requested with a sample size of at least
				// 2. Rotation is passed as 0 because no Exif orientation is read here.
				if (sampleSize == 1) {
					sampleSize = 2;
				}
				String newFileName = AppUtils.buildImageFileName(listener,
						dateTaken);
				String newFileShortName = newFileName + ".jpg";
				String newFilePath = tempDir + newFileShortName;
				System.gc();
				try {
					result = AppUtils.saveCompressedImage(picasaImgFilePath,
							newFilePath, sampleSize, 0);
					// On a false return, the downloaded bytes are copied unchanged to newFilePath.
					// result stays false, so the else branch below registers that copy with error
					// code 1.
					if (!result) {
						// if compresion failed,
						Log.e(logTag,
								"Faield when scale down photo on first attempt.");
						// copy the original file instead
						File srcFile = new File(picasaImgFilePath);
						File tmpDestFile = new File(newFilePath);
						
						try {
							InputStream in = new FileInputStream(srcFile);
					        OutputStream out = new FileOutputStream(tmpDestFile);
					        try {
					            byte[] buf = new byte[1024];
					            int len;
					            while ((len = in.read(buf)) > 0){
					                out.write(buf, 0, len);
					            }
					        } finally {
					            in.close();
					            out.close();
					        }
						} catch (IOException ex) {
							ex.printStackTrace();
							// neither a scaled nor a copied file: report the failure
							errorCode = 1;
							// Returning here skips every MediaStore insert and leaves uri at the
							// source uri, filePath null and succeeded false.
							return null;
						}
					}
				} catch (OutOfMemoryError oom) {
					Log.d(logTag, "Exception: " + oom.getMessage());
					oom.printStackTrace();
					// An OutOfMemoryError or FileNotFoundException also sends control to the else
					// branch below, which registers whatever is at newFilePath.
					result = false; // if OOM encountered,
				} catch (FileNotFoundException fnfe) {
					Log.d(logTag, "Exception: " + fnfe.getMessage());
					fnfe.printStackTrace();
					result = false; // if FNFE encountered,
				}

				if (result) {
					// if scaling down is successful
					File targetFile = new File(tempDir, newFileShortName);
					newSize = targetFile.length();
					// store scaled photo metadata in MediaStore
					ContentValues values = new ContentValues(6);
					values.put(MediaStore.Images.Media.TITLE, newFileName);
					values.put(MediaStore.Images.Media.DISPLAY_NAME,
							newFileShortName);
					values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
					values.put(MediaStore.Images.Media.MIME_TYPE,
							"image/jpeg");
					values.put(MediaStore.Images.Media.DATA, newFilePath);
					values.put(MediaStore.Images.Media.SIZE, newSize);
					// The scaled copy's MediaStore uri replaces the source uri, and its last path
					// segment becomes fileId.
					Uri scaledLocalUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					// delete downloaded photo
					targetFile = new File(tempDir, picasaFileShortName);
					targetFile.delete();
					//
					filePath = newFilePath;
					uri = scaledLocalUri;
					fileId = uri.getLastPathSegment();
					fileSize = newSize;

					// write latitude & longitude into the MediaStore
					if ((latitude != 0) || (longitude != 0)) {
						ContentValues valuesLatLng = new ContentValues(2);
						valuesLatLng.put(MediaStore.Images.Media.LATITUDE,
								this.latitude);
						valuesLatLng.put(MediaStore.Images.Media.LONGITUDE,
								this.longitude);
						cr.update(scaledLocalUri, valuesLatLng, null, null);
					}
					succeeded = true;
				} else {
					// scaling down failed, register the copied file
					// and set error code

					// first insert a temp file address into local database
					File file = new File(newFilePath);
					// The size is read from newFilePath, which holds the byte copy when
					// compression returned false. A missing file gives 0.
					long size = file.length();
					ContentValues values = new ContentValues(6);
					values.put(MediaStore.Images.Media.TITLE, newFileName);
					values.put(MediaStore.Images.Media.DISPLAY_NAME, newFileShortName);
					values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
					values.put(MediaStore.Images.Media.MIME_TYPE,
							"image/jpeg");
					values.put(MediaStore.Images.Media.DATA, newFilePath);
					values.put(MediaStore.Images.Media.SIZE, size);
					Uri tmpLocalUri = cr.insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					//
					filePath = newFilePath;
					uri = tmpLocalUri;
					fileId = uri.getLastPathSegment();
					fileSize = size;

					// write latitude & longitude into the MediaStore
					if ((latitude != 0) || (longitude != 0)) {
						ContentValues valuesLatLng = new ContentValues(2);
						valuesLatLng.put(MediaStore.Images.Media.LATITUDE,
								this.latitude);
						valuesLatLng.put(MediaStore.Images.Media.LONGITUDE,
								this.longitude);
						cr.update(tmpLocalUri, valuesLatLng, null, null);
					}
					// set error code to notify user by
					// handleProcessAttachmentReturn()
					this.filePath = newFilePath;
					// Error code 1 together with succeeded true tells the listener that a file was
					// registered although scaling did not succeed.
					errorCode = 1;
					succeeded = true;
				}
			} else {
				// picasa photo does not need scaling
				// size of picasa photo is no larger than 256 KB
				// store Picasa photo metadata into MediaStore
				ContentValues values = new ContentValues(6);
				// The downloaded file is registered at its own path with the size measured above,
				// without making another copy.
				values.put(MediaStore.Images.Media.TITLE, picasaFileName);
				values.put(MediaStore.Images.Media.DISPLAY_NAME, picasaFileShortName);
				values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
				values.put(MediaStore.Images.Media.MIME_TYPE,
						"image/jpeg");
				values.put(MediaStore.Images.Media.DATA, picasaImgFilePath);
				values.put(MediaStore.Images.Media.SIZE, newSize);
				Uri newLocalUri = cr.insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				//
				filePath = picasaImgFilePath;
				uri = newLocalUri;
				fileId = uri.getLastPathSegment();
				fileSize = newSize;

				// write latitude & longitude into the MediaStore
				if ((this.latitude != 0) || (this.longitude != 0)) {
					ContentValues valuesLatLng = new ContentValues(2);
					valuesLatLng.put(MediaStore.Images.Media.LATITUDE,
							this.latitude);
					valuesLatLng.put(MediaStore.Images.Media.LONGITUDE,
							this.longitude);
					cr.update(this.uri, valuesLatLng, null, null);
				}
				succeeded = true;
			}
		} else {
			// fail to download photo from picasa, set error code
			errorCode = 2; // local uri will not be updated
			succeeded = false;
		}

		Log.d(logTag, "e:doInBackground(Void... params)");
		return null;
	}

	public void setListener(BaseActivity listener) {
		this.listener = listener;
	}

	/**
	 * When the download failed, the listener receives the source uri, the original fileId, a null
	 * filePath and fileSize -1.
	 */
	protected void reportResult(Void result) {
		Log.e(logTag, "s: onPostExecute" + Long.toString(System.currentTimeMillis()));
		listener.handleProcessAttachmentReturn(succeeded, errorCode, mimeType, fileId, fileSize, uri, filePath);
		Log.e(logTag, "e: onPostExecute" + Long.toString(System.currentTimeMillis()));
		super.onPostExecute(result);
	}

	// ///////////////////////////////////////////////////////////////////

	@Override
	protected Void doInBackground(Void... params) {
		return processInBackground(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		reportResult(result);
	}

}
