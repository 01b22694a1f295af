/*
 * Robolectric tests that drive each attachment screen by clicks or direct callbacks, read its
 * result intent, feed it to MainFormActivity.onActivityResult and then check the form's fields.
 * Media answers the media-store queries with one row, and the video and map tests run AsyncTask
 * work inline so results land before the asserts. All extras share the X prefix.
 */
package gov.hk.ogcio.tellme1823;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.RectF;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Display;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Attachments: manage screen removal, the in-app video camera into the form, an image preview, a map point into the form. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {
	static final String X = "gov.hk.ogcio.tellme1823.extra.";

	/** The media store: one row, the last inserted, as id 42. */
	public static class Media extends ContentProvider {
		/**
		 * Shared by every instance and test; each insert replaces it.
		 */
		static ContentValues last = new ContentValues();
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { last = values; return Uri.withAppendedPath(uri, "42"); }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
		/**
		 * Returns one row in the requested column order: _id is always 42, other columns echo the
		 * last insert, and unknown columns come back null.
		 */
		public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(cols);
			Object[] row = new Object[cols.length];
			for (int i = 0; i < cols.length; i++)
				row[i] = cols[i].equals("_id") ? "42" : last.get(cols[i]);
			c.addRow(row);
			return c;
		}
		/**
		 * Opens the file named by the last row's _data path, read-only.
		 */
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(last.getAsString("_data")), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		/** Registers the store and puts a 2 KB photo in it. */
		static Uri photo() throws IOException {
			Robolectric.setupContentProvider(Media.class, "media");
			File photo = File.createTempFile("photo", ".jpg");
			new FileOutputStream(photo).write(new byte[2048]);
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, photo.getPath());
			row.put(MediaStore.Images.Media.SIZE, 2048);
			row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			row.put(MediaStore.Images.Media.TITLE, "photo");
			// The returned uri is the table uri with /42 appended.
			return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}
	}

	static ArrayList<String> list(String... s) {
		return new ArrayList<String>(Arrays.asList(s));
	}

	@Test
	public void manageScreenRemovesCheckedAttachment() {
		// Three parallel lists, one entry per attachment: ids 7 and 8, sizes 2048 and 4096, image
		// then video.
		Intent i = new Intent().putStringArrayListExtra(X + "atth_file_id_list", list("7", "8"))
				.putStringArrayListExtra(X + "atth_file_size_list", list("2048", "4096"))
				.putStringArrayListExtra(X + "atth_file_type_list", list("vnd.android.cursor.dir/image", "vnd.android.cursor.dir/video"));
		ManageAttachmentsActivity a = Robolectric.buildActivity(ManageAttachmentsActivity.class, i).setup().get();
		ListView list = a.findViewById(R.id.list_atth);
		shadowOf(list).populateItems();
		// Checking the first row and deleting leaves only attachment 8 in all three lists.
		list.getChildAt(0).findViewById(R.id.myCheckBox).performClick();
		a.findViewById(R.id.delete_checkbox).performClick();
		assertEquals(1, list.getAdapter().getCount());
		a.onBackPressed();
		Intent r = shadowOf(a).getResultIntent();
		assertEquals(list("8"), r.getStringArrayListExtra(X + "atth_file_id_list"));
		assertEquals(list("4096"), r.getStringArrayListExtra(X + "atth_file_size_list"));
		assertEquals(list("vnd.android.cursor.dir/video"), r.getStringArrayListExtra(X + "atth_file_type_list"));

		// then "use this photo's location": the form gets the location and keeps the removal
		a.onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra(X + "latitude_e6", "815791.0").putExtra(X + "longitude_e6", "835045.0"));
		assertEquals(1, shadowOf(a).getResultCode());
		MainFormActivity form = Robolectric.buildActivity(MainFormActivity.class, new Intent().putExtra(X + "form_type_code", "E")).setup().get();
		form.onActivityResult(5, 1, shadowOf(a).getResultIntent());
		// The form applies both the shortened list and the location from a single result.
		assertEquals(list("8"), form.attachFieldIds);
		assertEquals(815791.0, form.latitude, 0);
	}

	@Test
	public void videoCameraClipIsAddedToForm() {
		Robolectric.setupContentProvider(Media.class, "media");
		VideoCameraActivity cam = Robolectric.buildActivity(VideoCameraActivity.class).setup().get();
		cam.camcorderView.surfaceCreated(cam.camcorderView.getHolder());
		cam.findViewById(R.id.btn_record).performClick();
		// The recorder in use during recording, read before the second click stops it.
		MediaRecorder used = ReflectionHelpers.getField(cam.camcorderView, "recorder");
		cam.findViewById(R.id.btn_record).performClick();
		// After stopping, the old recorder is released and a new one is already in the field.
		assertEquals(2, cam.recordState);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(used).getState());
		// the preview hides the camera: its surface goes, with the next recorder
		MediaRecorder next = ReflectionHelpers.getField(cam.camcorderView, "recorder");
		// Destroying the surface releases that waiting recorder too.
		cam.camcorderView.surfaceDestroyed(cam.camcorderView.getHolder());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(next).getState());
		cam.mediaSaveTask = null; // the media scan does not run here
		cam.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		Intent clip = shadowOf(cam).getResultIntent();
		// The clip uri comes from Media's insert into the external video table.
		assertTrue(clip.getData().toString().startsWith("content://media/external/video/media"));

		MainFormActivity form = Robolectric.buildActivity(MainFormActivity.class, new Intent().putExtra(X + "form_type_code", "E")).setup().get();
		// AsyncTasks execute on the calling thread, so the main-looper idle below delivers their
		// results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		form.onActivityResult(10, Activity.RESULT_OK, clip);
		ShadowLooper.idleMainLooper();
		// The id 42 is Media's fixed id.
		assertEquals(list("42"), form.attachFieldIds);
		assertEquals(list("vnd.android.cursor.dir/video"), form.attachFileTypes);
	}

	@Test
	public void photoWithSpaceInNameIsShownWhole() throws Exception {
		// Spaces in both the folder name and the file name end up in the file uri.
		File photo = new File(Files.createTempDirectory("my photos").toFile(), "my photo.png");
		ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", photo);
		ImageViewActivity a = Robolectric.buildActivity(ImageViewActivity.class, new Intent().setData(Uri.fromFile(photo))).setup().get();
		ImageView view = a.findViewById(R.id.iv_image);
		assertEquals(300, view.getDrawable().getIntrinsicWidth());
		RectF shown = new RectF(0, 0, 300, 400);
		// Maps the bitmap's 300 by 400 bounds through the view's matrix to get where it is drawn.
		view.getImageMatrix().mapRect(shown);
		Display d = a.getWindowManager().getDefaultDisplay();
		// fitted to the narrow side
		assertEquals(0, shown.left, 0.5);
		// The 300-pixel side is scaled to span the display width exactly.
		assertEquals(d.getWidth(), shown.right, 0.5);
	}

	@Test
	public void mapPointIsKeptAndLookedUp() throws Exception {
		// Here the point goes in as decimal degrees, not grid values.
		Intent i = new Intent().putExtra(X + "is_mark_loc", true).putExtra(X + "mark_loc_mode", 3)
				.putExtra(X + "latitude_e6", 22.2800).putExtra(X + "longitude_e6", 114.1650);
		ShowLandsDMapActivity map = Robolectric.buildActivity(ShowLandsDMapActivity.class, i).setup().get();
		WebView web = map.findViewById(R.id.wv_info);
		// The page gets longitude as x and latitude as y, with trailing zeros dropped by double
		// formatting: 114.1650 becomes 114.165.
		assertEquals("file:///android_asset/landsdmap.html?x=114.165&y=22.28&type=1", shadowOf(web).getLastLoadedUrl());
		// what the page returns after converting the point: HK 1980 grid easting, northing, no address
		((LandsDMapJsBridge) shadowOf(web).getJavascriptInterface("android")).setXY("835045.0", "815791.0", "");
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());

		StandIn.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainFormActivity form = Robolectric.buildActivity(MainFormActivity.class, new Intent().putExtra(X + "form_type_code", "E")).setup().get();
		form.onActivityResult(6, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals(815791.0, form.latitude, 0);
		assertEquals(835045.0, form.longitude, 0);
		// The message argument shows the address when the check fails.
		assertTrue(form.locationAddress, form.locationAddress.contains("Tim Mei Avenue"));

		// far from every known place, in both lookups: the grid values stand for the address
		Intent far = new Intent(shadowOf(map).getResultIntent()).putExtra(X + "longitude_e6", "800000.0").putExtra(X + "latitude_e6", "800000.0");
		form.onActivityResult(6, Activity.RESULT_OK, far);
		ShadowLooper.idleMainLooper();
		// The address then falls back to the x and y grid strings.
		assertEquals("x=800000.0, y=800000.0", form.locationAddress);
	}
}
