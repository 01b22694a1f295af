/*
 * Keeps a form's attachments, its pending camera photo and a location fix across restarts, and
 * turns picked or captured media into attachments. onCreate restores the three parallel attachment
 * lists from saved state or from the launching intent. It also re-attaches background tasks
 * retained over a configuration change. onActivityResult passes new media to handleSelectedMedia,
 * which starts a background task; its result, like a not-found error, ends in
 * handleProcessAttachmentReturn. Location updates run between onResume and onPause when the intent
 * says the user agreed.
 */
package gov.hk.ogcio.tellme1823;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;

import gov.hk.ogcio.tellme1823.tasks.ProcessAttachmentTask;
import gov.hk.ogcio.tellme1823.tasks.ProcessPicasaTask;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Base class of the forms that hold attachments and a location: the main form and the attachment
 * manager.
 */
public class BaseActivity extends Activity {
	Properties messages;
	SharedPreferences prefs;
	boolean debugLocation, debugExceptions;
	/**
	 * Message for dialog 1; set it before showDialog(1), since onCreateDialog builds that dialog
	 * empty and onPrepareDialog copies this text in on every show.
	 */
	String systemErrorMsg;
	boolean readOnly;
	/**
	 * Parallel lists: index i of each describes one attachment as file id, size in bytes as a
	 * decimal string, and type string; they are appended, saved and restored together and must
	 * stay the same length.
	 */
	ArrayList<String> attachFieldIds, attachFileSizes, attachFileTypes;
	boolean agreedToTrackLocation;
	LocationManager locationManager;
	/**
	 * Best fix so far, picked by updateBestLocation and null until the first update; its
	 * coordinates go only to photos taken with the camera (request 1).
	 */
	Location currentBestLocation;
	/**
	 * The same object is registered in startLocationTracking and removed in onPause, and
	 * removeUpdates matches by instance, so it has to be this one field.
	 */
	private final LocationUpdateListener locationListener = new LocationUpdateListener(this);
	final ArrayList<Intent> menuIntents = new ArrayList<Intent>();
	final ArrayList<Integer> menuRequestCodes = new ArrayList<Integer>();
	final ArrayList<CharSequence> menuLabels = new ArrayList<CharSequence>();
	final ArrayList<Drawable> menuIcons = new ArrayList<Drawable>();
	long cameraStartTime;
	/**
	 * Content URI that prepareCameraIntent created; kept in the instance state so it survives if
	 * this activity is recreated while the camera is in front.
	 */
	private Uri cameraUri;
	int maxAttachCount = 5, maxAttachSizeKb = 10240;
	ProcessPicasaTask picasaTask;
	ProcessAttachmentTask attachmentTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messages = new Properties();
		// A failure to read the messages resource is fatal: the IOException is rethrown unchecked
		// so the activity does not run without its error texts.
		try {
			messages.loadFromXML(getResources().openRawResource(R.raw.messages));
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		debugLocation = debugExceptions = getResources().getBoolean(R.bool.param_debug_show_exception);
		Intent intent = getIntent();
		// Saved state takes precedence over the intent, so a restart keeps attachments added since
		// launch, while a first start can be seeded by the caller's extras.
		Bundle state = savedInstanceState != null ? savedInstanceState : intent.getExtras();
		readOnly = intent.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.read_only", false);
		agreedToTrackLocation = intent.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.agreed_to_track_location", false);
		attachFieldIds = new ArrayList<String>();
		attachFileSizes = new ArrayList<String>();
		attachFileTypes = new ArrayList<String>();
		if (state != null && state.containsKey("gov.hk.ogcio.tellme1823.extra.atth_file_id_list")) {
			attachFieldIds = state.getStringArrayList("gov.hk.ogcio.tellme1823.extra.atth_file_id_list");
			attachFileSizes = state.getStringArrayList("gov.hk.ogcio.tellme1823.extra.atth_file_size_list");
			attachFileTypes = state.getStringArrayList("gov.hk.ogcio.tellme1823.extra.atth_file_type_list");
		}
		if (savedInstanceState != null)
			cameraUri = savedInstanceState.getParcelable("CAMERA_URI");
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Non-null only after a configuration change; tasks still running get this new instance as
		// listener so they report to the live activity.
		Object retained = getLastNonConfigurationInstance();
		if (retained instanceof ActivityTaskHolder) {
			picasaTask = ((ActivityTaskHolder) retained).picasaTask;
			attachmentTask = ((ActivityTaskHolder) retained).attachmentTask;
			if (picasaTask != null)
				picasaTask.setListener(this);
			if (attachmentTask != null)
				attachmentTask.setListener(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("gov.hk.ogcio.tellme1823.extra.atth_file_id_list", attachFieldIds);
		outState.putStringArrayList("gov.hk.ogcio.tellme1823.extra.atth_file_size_list", attachFileSizes);
		outState.putStringArrayList("gov.hk.ogcio.tellme1823.extra.atth_file_type_list", attachFileTypes);
		outState.putParcelable("CAMERA_URI", cameraUri);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		ActivityTaskHolder holder = new ActivityTaskHolder(this);
		saveRetainedState(holder);
		return holder;
	}

	/**
	 * Leaves out null and finished tasks, so the next instance re-attaches only to work still in
	 * progress; subclasses can override to retain more.
	 */
	protected void saveRetainedState(ActivityTaskHolder holder) {
		if (picasaTask != null && picasaTask.getStatus() != AsyncTask.Status.FINISHED)
			holder.picasaTask = picasaTask;
		if (attachmentTask != null && attachmentTask.getStatus() != AsyncTask.Status.FINISHED)
			holder.attachmentTask = attachmentTask;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (agreedToTrackLocation)
			startLocationTracking();
	}

	@Override
	protected void onPause() {
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
		super.onPause();
	}

	/** Network and GPS updates go to updateBestLocation while the activity is visible. */
	void startLocationTracking() {
		// Both providers are asked for every update, with no minimum time or distance, and
		// updateBestLocation keeps the better fix; disabled providers are skipped.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				if (locationManager != null && locationManager.isProviderEnabled(provider))
					locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
			} catch (SecurityException e) {
				// location permission not granted
			}
		}
	}

	/** Keeps a fix when there is none, it is at least as accurate, or the kept one is over two minutes older. */
	void updateBestLocation(Location location) {
		// Example: kept fix of 50 m accuracy at time T; a new 80 m fix at T+60 s is ignored, but
		// the same fix at T+130 s replaces it since 130000 ms exceeds 120000 ms.
		if (currentBestLocation == null || location.getAccuracy() <= currentBestLocation.getAccuracy()
				|| location.getTime() - currentBestLocation.getTime() > 120000L)
			currentBestLocation = location;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		// Dialog 1 is built with an empty message because showDialog reuses the created dialog;
		// onPrepareDialog sets the current systemErrorMsg on each show.
		case 1:
			builder.setTitle(R.string.dlg_system_error_title);
			builder.setMessage("");
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.dlg_system_error_pos, new SystemErrorOkListener(this));
			builder.setNegativeButton(android.R.string.cancel, new SystemErrorCancelListener(this));
			return builder.create();
		case 102:
			builder.setMessage(R.string.dlg_ask_for_location_tracking_msg);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.dlg_ask_for_location_tracking_pos, new DismissLocationDialogListener(this));
			builder.setNegativeButton(R.string.dlg_ask_for_location_tracking_neg, new LocationAgreeDialogListener(this));
			return builder.create();
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 1)
			((AlertDialog) dialog).setMessage(systemErrorMsg);
		super.onPrepareDialog(id, dialog);
	}

	/** Capture photo (1), capture video with the app's camera (10), pick photo (3), pick video (4): those the device can handle. */
	protected void buildAttachmentMenu() {
		addMenuItem(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1, R.string.menu_capture_photo, android.R.drawable.ic_menu_camera);
		addMenuItem(new Intent(this, VideoCameraActivity.class), 10, R.string.menu_capture_video, android.R.drawable.ic_menu_camera);
		addMenuItem(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3, R.string.menu_pick_photo, android.R.drawable.ic_menu_gallery);
		addMenuItem(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 4, R.string.menu_pick_video, android.R.drawable.ic_menu_slideshow);
	}

	private void addMenuItem(Intent intent, int requestCode, int label, int icon) {
		// An entry is added only while the menu has room and some activity resolves the intent, so
		// a device with no camera app gets no photo capture entry.
		if (menuIntents.size() < getMaxMenuItems() && getPackageManager().resolveActivity(intent, 0) != null) {
			menuIntents.add(intent);
			menuRequestCodes.add(requestCode);
			menuLabels.add(getString(label));
			menuIcons.add(getResources().getDrawable(icon));
		}
	}

	protected int getMaxMenuItems() {
		return 4;
	}

	/** The photo goes to a new MediaStore row, read back when the camera returns. */
	void prepareCameraIntent(Intent intent) {
		// Inserting the row first gives the camera a content URI to write into through
		// EXTRA_OUTPUT; handleSelectedMedia reads it back for request 1.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, AppUtils.buildImageFileName(this, cameraStartTime * 1000));
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
	}

	/** Total size of the attachments in KB. */
	double getTotalAttachmentSize() {
		// Sizes are byte counts; example: "2048" and "1536" add up to 2.0 + 1.5 = 3.5 KB. A size
		// that is not a number makes Long.parseLong throw.
		double total = 0;
		for (String size : attachFileSizes)
			total += Long.parseLong(size) / 1024.0;
		return total;
	}

	/** Mode 0 only checks the limits, mode 1 also tells the user, mode 2 adds the message to errors. */
	boolean validateAttachments(int mode, ArrayList errors) {
		// Both limits are inclusive: five files totalling exactly 10240 KB pass, while a sixth
		// file or 10240.1 KB fails.
		boolean valid = attachFieldIds.size() <= maxAttachCount && getTotalAttachmentSize() <= maxAttachSizeKb;
		if (!valid && mode > 0) {
			// The shown total is rounded half up, so 3.5 KB appears as 4; in mode 2 the errors
			// list must not be null.
			String msg = getString(R.string.list_attach_summary_fmt, (int) (getTotalAttachmentSize() + 0.5), maxAttachSizeKb);
			if (mode == 1)
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			else
				errors.add(msg);
		}
		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other results for these codes are ignored, except that a photo capture that did not
		// succeed has its prepared MediaStore row deleted so no empty entry is left.
		if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 3 || requestCode == 4 || requestCode == 10))
			handleSelectedMedia(requestCode, data);
		else if (requestCode == 1 && cameraUri != null)
			getContentResolver().delete(cameraUri, null, null);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Copies or scales the picked or captured media in the background; handleProcessAttachmentReturn gets the result. */
	protected void handleSelectedMedia(int requestCode, Intent data) {
		// For a camera photo the URI saved before launch is used, since the camera writes to
		// EXTRA_OUTPUT and need not return it in data.
		Uri uri = requestCode == 1 ? cameraUri : data.getData();
		String type = requestCode == 1 || requestCode == 3 ? "vnd.android.cursor.dir/image" : "vnd.android.cursor.dir/video";
		double latitude = 0, longitude = 0;
		if (requestCode == 1 && agreedToTrackLocation && currentBestLocation != null) {
			latitude = currentBestLocation.getLatitude();
			longitude = currentBestLocation.getLongitude();
		}
		if (uri == null)
			return;
		if (requestCode == 3 && !"media".equals(uri.getAuthority())) {
			// a picture from elsewhere, e.g. a web album, is downloaded first
			picasaTask = new ProcessPicasaTask(this, type, null, uri, latitude, longitude);
			picasaTask.execute();
			return;
		}
		// Columns are read by position: 0 is _id, 1 is _data (the file path), 2 and 3 are the
		// stored latitude and longitude.
		Cursor cursor = getContentResolver().query(uri, new String[] { "_id", "_data", "latitude", "longitude" }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			if (requestCode == 3) {
				// a scaled copy gets the picked photo's location
				latitude = cursor.getDouble(2);
				longitude = cursor.getDouble(3);
			}
			attachmentTask = new ProcessAttachmentTask(this, type, cursor.getString(0), uri, cursor.getString(1), latitude, longitude);
			attachmentTask.execute();
		} else {
			// A URI the resolver cannot find is reported right away as error 2, with the URI's
			// last path segment as the file name.
			handleProcessAttachmentReturn(false, 2, type, null, 0, uri, uri.getLastPathSegment());
		}
		if (cursor != null)
			cursor.close();
	}

	/** Adds a processed attachment to the three lists; errors: 1 scaling failed, 2 not found, 3 empty. */
	public void handleProcessAttachmentReturn(boolean succeeded, int errorCode, String mimeType, String fileId, long fileSize, Uri uri, String filePath) {
		// On success the attachment is kept even when it breaks a limit; validateAttachments in
		// mode 1 just shows a toast with the new total.
		if (succeeded) {
			attachFieldIds.add(fileId);
			attachFileSizes.add(String.valueOf(fileSize));
			attachFileTypes.add(mimeType);
			validateAttachments(1, null);
		} else {
			// Only the part after the last '/' is shown, so "/sdcard/a.jpg" gives "a.jpg"; error 3
			// picks the empty-file text, any other code the corrupt-file text.
			String name = filePath != null ? filePath.substring(filePath.lastIndexOf('/') + 1) : "";
			systemErrorMsg = MessageFormat.format(messages.getProperty(errorCode == 3 ? "err_file_empty_file" : "err_file_corrupt_file"), name);
			showDialog(1);
		}
	}
}
