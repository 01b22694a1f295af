/*
 * Prepares a picked attachment before it is added. An image over 256 KB is rewritten as a rotated,
 * subsampled JPEG in the app storage folder and registered in the MediaStore. Other files are kept
 * as they are, but may have their latitude and longitude reread from the MediaStore, and any
 * nonzero coordinates are written to the final uri. processInBackground runs under a lock on the
 * class, so instances never process at the same time. It updates filePath, uri, fileId, fileSize,
 * succeeded and errorCode, which reportResult passes to the listener's
 * handleProcessAttachmentReturn on the UI thread.
 */
package gov.hk.ogcio.tellme1823.tasks;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import gov.hk.ogcio.tellme1823.AppUtils;
import gov.hk.ogcio.tellme1823.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessAttachmentTask extends AsyncTask<Void, Integer, Void> {
	public static String syncMode = "sync";

	private final String logTag = "ProcessAttachmentAsyncTask";
	private BaseActivity listener = null;
	private String mimeType = null, fileId = null;
	private Uri uri = null;
	private String filePath = null;
	private double latitude = 0, longitude = 0;
	private long fileSize = -1;
	/**
	 * Stays false when processing returns early with error code 2 or 3.
	 */
	private boolean succeeded = false;
	private int errorCode = 0; // 0 for no error; 1 for compression failed;
								// 2 for file not found; 3 for file size is 0.
	public int status = 0;

	public ProcessAttachmentTask(BaseActivity listener, String mimeType,
			String fileId, Uri uri, String filePath, double latitude,
			double longitude) {
		super();
		setListener(listener);
		this.mimeType = mimeType;
		this.fileId = fileId;
		this.uri = uri;
		this.filePath = filePath;
		this.latitude = latitude;
		this.longitude = longitude;
		
		Log.d("XXXX", "????" + this.filePath);
	}

	@SuppressLint("NewApi")
	protected Void processInBackground(Void... params) {
		Log.d("test", "???" + filePath);
		// The whole body, including its early returns, holds this class-wide lock.
		synchronized (ProcessAttachmentTask.class) {
			ContentResolver cr = listener.getContentResolver();
			File f = new File(this.filePath);
			// File.length() gives 0 for a missing file, so such a file never takes the scaling
			// branch, since 0 is not above the threshold.
			fileSize = f.length();

			// retrieve the real rotation of the image
			int rotation = 0;
			try {
				ExifInterface exif = new ExifInterface(filePath);
				int orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				// Orientation values other than these four, such as the mirrored ones, leave
				// rotation at 0, as does a failed Exif read.
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotation = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotation = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotation = 270;
						break;
					case ExifInterface.ORIENTATION_NORMAL:
						rotation = 0;
						break;
				}
			} catch (IOException e) {
				Log.e(logTag, "Error in reading image orientation");
			}

			// 262144 bytes is 256 KB. A 300000-byte image is scaled, while a 200000-byte image or
			// any non-image keeps its original file.
			if ((fileSize > 262144L) &&
				("vnd.android.cursor.dir/image".compareTo(this.mimeType) == 0)) {

				// if necessary, scale down photo
				try {
					// make sure the storage folder exists
					String tempDir = AppUtils.getStoragePath(listener);
					File tempFile = new File(tempDir);
					if (!tempFile.exists()) {
						tempFile.mkdirs();
					}
					long dateTaken = System.currentTimeMillis();
					// scale down photo
					int sampleSize = -1;
					Log.e("XXXX",
							"before calPhotoScaleFactor"
									+ Long.toString(System.currentTimeMillis()));
					sampleSize = AppUtils.getSampleSize(filePath);
					// A value of 1 is raised so the rewritten copy is always requested at a sample
					// size of at least 2.
					if (sampleSize == 1) {
						sampleSize = 2;
					}
					String newFileName = AppUtils
							.buildImageFileName(listener, dateTaken);
					String newFileShortName = newFileName
							+ ".jpg";
					// The path is tempDir followed directly by the name, so the storage path is
					// expected to end with a separator. The same file is later opened as new
					// File(tempDir, newFileShortName).
					String newFilePath = tempDir + newFileShortName;
					System.gc();
					boolean result = false;
					Log.e("XXXX",
							"before 1st scaling attempt"
									+ Long.toString(System.currentTimeMillis()));
					try {
						result = AppUtils.saveCompressedImage(filePath,
								newFilePath, sampleSize, rotation);
						if (!result) {
							// if compresion failed,
							Log.e(logTag,
									"Faield when scale down photo on first attempt.");
						}
					} catch (OutOfMemoryError oom) {
						Log.e("ProcessAttachmentAsyncTask",
								"OOM encountered when scale down photo on first attempt.",
								oom);
						// An OutOfMemoryError is treated like a false return and leads to error
						// code 1 below.
						result = false; // if OOM encountered,

					}
					Log.e("XXXX",
							"before write media metadata"
									+ Long.toString(System.currentTimeMillis()));
					// When result is false, the original file, uri and size are kept and errorCode
					// becomes 1. The method still reaches succeeded = true, so the listener
					// receives both values.
					if (result) {
						// if scaling down is successful
						File newFile = new File(tempDir, newFileShortName);
						long newSize = newFile.length();
						// store scaled photo metadata to MediaStore
						ContentValues values = new ContentValues(6);
						values.put(MediaStore.Images.Media.TITLE, newFileName);
						values.put(MediaStore.Images.Media.DISPLAY_NAME,
								newFileShortName);
						values.put(MediaStore.Images.Media.DATE_TAKEN,
								dateTaken);
						values.put(MediaStore.Images.Media.MIME_TYPE,
								"image/jpeg");
						values.put(MediaStore.Images.Media.DATA, newFilePath);
						values.put(MediaStore.Images.Media.SIZE, newSize);
						Log.i(logTag,
								"------------- debug  (newFileName) -----"
										+ newFileShortName.toString());
						Log.i(logTag, "------------- debug  (dateTaken) -----"
								+ Long.toString(dateTaken));
						Log.i(logTag,
								"------------- debug  (newFilePath) -----"
										+ newFilePath.toString());
						Log.i(logTag, "------------- debug  (newSize) -----"
								+ Long.toString(newSize));
						Log.i(logTag,
								"------------- debug  (mediaStore image media) -----"
										+ MediaStore.Images.Media.EXTERNAL_CONTENT_URI
												.toString());
						// The inserted row's uri becomes the attachment's uri, and its last path
						// segment becomes the new fileId.
						Uri newFileContentUri = cr
								.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										values);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Log.i(logTag,
								"------------- debug  loop  -----");
						Log.i(logTag,
								"------------- debug  (newFileContentUri) -----"
										+ newFileContentUri.toString());
						try {
							// delete the old photo if it is in the storage folder
							if (filePath.startsWith(tempDir)) {
								cr.delete(uri, null, null);
								f = new File(filePath);
								f.delete();
							}						
						} catch (Exception e) {
							Log.e(logTag, "------------- delete photos have problem  -----", e);
						}
						// From here on the fields describe the scaled copy, which both the geotag
						// update below and the listener use.
						filePath = newFilePath;
						uri = newFileContentUri;
						fileId = uri.getLastPathSegment();
						fileSize = newSize;
					} else {
						// scaling down failed, set error code to notify
						// user by handleProcessAttachmentReturn()
						errorCode = 1;
					}
				} catch (FileNotFoundException fne) {
					// A FileNotFoundException from the scaling helpers ends the task with error
					// code 2 and succeeded false, skipping the geotag write.
					errorCode = 2;
					return null;
				}

				// Checks the size of the scaled copy, or of the original when scaling failed. A
				// zero size ends the task with error code 3.
				if (fileSize == 0) {
					// in case file size is 0
					errorCode = 3;
					return null;
				}

				succeeded = true;
			} else {
				// latitude & longitude are read again from the MediaStore.
				// From API 19 on, the uri may not be of the form
				// content://media/external/images/media/xxxx,
				// so it is rebuilt from the file id.

				Pattern pattern;
				Matcher matcher;
				Cursor myCursor;

				Log.i(logTag, "------------- has not entered the loop -----");

				// The pattern contains no special regex characters, so find() is true when this
				// prefix appears anywhere in the uri string.
				pattern = Pattern.compile("content://media/external/images/media/");
				matcher = pattern.matcher(uri.toString());

				final String[] projCam = {
						MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.LATITUDE,
						MediaStore.Images.Media.LONGITUDE
				};

				Log.i(logTag, "------------- debug  (the file id is ) -----> " + this.fileId);

				// Before API 19, or when the uri already has the prefix, the coordinates passed to
				// the constructor are kept unchanged.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					if (!matcher.find()) {
						//if uri is in a different form, rebuild it from the file id
						uri = Uri.parse("content://media/external/images/media/" + fileId);
						myCursor = cr.query(uri, projCam, null, null, null);
						if ((myCursor != null) && (myCursor.moveToFirst())) {
							// Columns 3 and 4 follow projCam's order, LATITUDE then LONGITUDE.
							// Only the first row is read.
							this.latitude = myCursor.getDouble(3);
							this.longitude = myCursor.getDouble(4);
						}
						if (myCursor != null)
							myCursor.close();
					}
				}

				succeeded = true;

			}

			Log.e("XXXX",
					"before write geotag metadata"
							+ Long.toString(System.currentTimeMillis()));

			// write latitude & longitude into MediaStore
			if ((this.latitude != 0) || (this.longitude != 0)) {
				ContentValues values = new ContentValues(2);
				values.put(MediaStore.Images.Media.LATITUDE, this.latitude);
				values.put(MediaStore.Images.Media.LONGITUDE, this.longitude);
				Log.i(logTag, "----inside db insert 1 ----" + uri.toString());
				Log.i(logTag, "----inside db insert 2 ----" + values);
				cr.update(uri, values, null, null);
			}

			return null;
		}
	}

	public void setListener(BaseActivity listener) {
		this.listener = listener;
	}

	protected void reportResult(Void result) {
		Log.e("XXXX",
				"onPostExecute start"
						+ Long.toString(System.currentTimeMillis()));
		// status becomes 1 only here, once processing has finished and the result is being
		// delivered.
		status = 1;
		Log.i(logTag,"in processAttachmentAsyncTask --> intContInsert ------------   " + this.status);
		Log.i("TAG", "??????" + filePath);
		// Passes the possibly replaced uri, fileId, path and size, so after scaling the listener
		// sees the new copy rather than the picked file.
		listener.handleProcessAttachmentReturn(succeeded, errorCode, mimeType,
				fileId, fileSize, uri, filePath);
		Log.e("XXXX", "onPostExecute end" + Long.toString(System.currentTimeMillis()));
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
