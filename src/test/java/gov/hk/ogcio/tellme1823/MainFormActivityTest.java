/*
 * Exercises MainFormActivity as the entry form opens it, together with the map screens, under
 * Robolectric. The ManagedDialogs shadow sends showDialog, removeDialog and dismissDialog to the
 * real Activity code, and dialog() finds a managed dialog by id through mManagedDialogs, but only
 * while it is showing. Submission tests start the server through StandIn, then pass the numbered
 * dialogs and the captcha with sendUntilCaptcha and answerCaptcha. await polls while tasks finish
 * on other threads. tearDown stops the server and clears the history helper's static instance
 * after every test.
 */
package gov.hk.ogcio.tellme1823;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import gov.hk.ogcio.tellme1823.providers.TxnsContract;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The main form as the entry form starts it: submission against the stand-in server, validation, voice panel, drafts, attachments; the map screens with no known fix. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainFormActivityTest.ManagedDialogs.class)
public class MainFormActivityTest {
	/**
	 * Prefix of every intent extra key these tests put or read.
	 */
	static final String X = "gov.hk.ogcio.tellme1823.extra.";

	/** The platform's managed dialogs: Robolectric's own skips the dialog's onCreate before onPrepareDialog. */
	@Implements(Activity.class)
	public static class ManagedDialogs extends ShadowActivity {
		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// The @Direct call reaches Activity's own showDialog and skips this shadow. The
			// platform then creates and prepares the dialog and records it in mManagedDialogs,
			// which dialog() reads.
			return reflector(Platform.class, realActivity).showDialog(id, args);
		}

		@Implementation
		protected void removeDialog(int id) {
			// Removal and dismissal use the platform code too, so they act on the same
			// mManagedDialogs entries that showDialog filled.
			reflector(Platform.class, realActivity).removeDialog(id);
		}

		@Implementation
		protected void dismissDialog(int id) {
			reflector(Platform.class, realActivity).dismissDialog(id);
		}
	}

	@ForType(Activity.class)
	interface Platform {
		@Direct boolean showDialog(int id, Bundle args);
		@Direct void removeDialog(int id);
		@Direct void dismissDialog(int id);
	}

	/**
	 * Every form is opened with tracking marked as asked and not agreed, so only the form type
	 * code differs between tests.
	 */
	static MainFormActivity open(String type) {
		return Robolectric.buildActivity(MainFormActivity.class, new Intent().putExtra(X + "form_type_code", type)
				.putExtra(X + "asked_for_location_tracking", true).putExtra(X + "agreed_to_track_location", false)).setup().get();
	}

	/** Lets background tasks and the main looper run until done holds (at most 20 s). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 100 ms give the 20 s cap. It returns silently when time runs out, so the
		// caller's next line is what fails.
		for (int n = 0; n < 200 && !done.getAsBoolean(); n++) {
			Thread.sleep(100);
			// Idling after each sleep delivers whatever background threads posted to the main
			// looper.
			ShadowLooper.idleMainLooper();
		}
	}

	static AlertDialog dialog(Activity a, int id) {
		// Reads the platform's managed-dialog table by reflection; each entry holds its dialog in
		// the mDialog field.
		SparseArray<?> managed = ReflectionHelpers.getField(a, "mManagedDialogs");
		Object d = managed == null || managed.get(id) == null ? null : ReflectionHelpers.getField(managed.get(id), "mDialog");
		// Null for a missing entry, a dialog that is not an AlertDialog, or one no longer showing,
		// so await(() -> dialog(a, id) != null) waits for it to appear.
		return d instanceof AlertDialog && ((Dialog) d).isShowing() ? (AlertDialog) d : null;
	}

	/** Fills the form, sends it, accepts the privacy choice and waits for the captcha. */
	static void sendUntilCaptcha(MainFormActivity a, String details, String email) throws Exception {
		((EditText) a.findViewById(R.id.edt_details)).setText(details);
		((EditText) a.findViewById(R.id.edt_email)).setText(email);
		a.findViewById(R.id.btn_send).performClick();
		// The positive button of dialog 108 lets the flow go on to a captcha; captchaBitmap
		// becomes non-null once that image has arrived.
		await(() -> dialog(a, 108) != null);
		dialog(a, 108).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> a.captchaBitmap != null);
	}

	static void answerCaptcha(MainFormActivity a, String code) {
		((EditText) a.captchaDialog.findViewById(R.id.edt_captcha)).setText(code);
		// Callers wait for the outcome afterwards: a toast for a wrong code, or a numbered dialog.
		a.captchaDialog.findViewById(R.id.btn_continue).performClick();
	}

	@After
	public void tearDown() throws Exception {
		// Called after every test, including those that never started the server.
		StandIn.call("stop");
		// the history provider's helper is a process-wide singleton: the next test's provider must not reuse this one
		ReflectionHelpers.setStaticField(Class.forName("gov.hk.ogcio.tellme1823.providers.TxnHistoryDbHelper"), "instance", null);
	}

	@Test
	public void submitShowsAckWithRefnoAndStoresHistory() throws Exception {
		StandIn.start();
		// The media photo's id 42 and size 2048 are the values the gallery test reads back, so the
		// lists filled below match it.
		AttachmentsTest.Media.photo();
		MainFormActivity a = open("C");
		a.attachFieldIds.add("42");
		a.attachFileSizes.add("2048");
		a.attachFileTypes.add("vnd.android.cursor.dir/image");
		sendUntilCaptcha(a, "The street light is broken.", "me@example.com");
		// A wrong code gives the wrong-captcha toast and a new captcha image; the expected code is
		// then fetched with captchaCode.
		answerCaptcha(a, "wrong");
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.messages.getProperty("err_msg_wrong_captcha"), ShadowToast.getTextOfLatestToast());
		await(() -> a.captchaBitmap != null);
		answerCaptcha(a, (String) StandIn.call("captchaCode", (Object) null));
		await(() -> dialog(a, 114) != null);
		// Pressing the positive button of dialog 114 is what leads on to the acknowledgement
		// screen.
		dialog(a, 114).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent ack;
		do // the permission requests come first
			ack = shadowOf(a).getNextStartedActivity();
		while (ack.getComponent() == null);
		assertEquals(ShowAckActivity.class.getName(), ack.getComponent().getClassName());
		// The reference number stored in history is the same one quoted in the ack HTML.
		Cursor txn = a.getContentResolver().query(TxnsContract.txnsUri, new String[] { "refno" }, null, null, null);
		assertTrue(txn.moveToFirst());
		assertTrue(ack.getStringExtra(X + "ack_html").contains("Reference number: <b>" + txn.getString(0) + "</b>"));
		assertTrue(a.isFinishing());
		// No log message may contain the email address typed into the form.
		assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains("me@example.com")));
		// The server's record of the last submission must name the attachment as file1 with the
		// 2048 bytes set above.
		assertTrue(StandIn.call("lastSubmission").toString().matches("(?s).*file1 = photo\\d*\\.jpg, 2048 bytes.*"));
	}

	@Test
	public void ackWithoutPrefillOrContactTime() {
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("enablePrefillPref", false).commit();
		MainFormActivity a = open("E");
		// With prefill turned off and no contact details, the ack page must still be reached.
		a.openAckPage("<p>ack</p>"); // as a successful submit does, with no contact given
		Intent ack;
		do // the permission requests come first
			ack = shadowOf(a).getNextStartedActivity();
		while (ack.getComponent() == null);
		assertEquals(ShowAckActivity.class.getName(), ack.getComponent().getClassName());
	}

	@Test
	public void serverSideErrorShowsDialog111() throws Exception {
		StandIn.start();
		MainFormActivity a = open("X"); // a type the server does not know
		sendUntilCaptcha(a, "Details", "me@example.com");
		answerCaptcha(a, (String) StandIn.call("captchaCode", (Object) null));
		await(() -> dialog(a, 111) != null);
		// The server's error turns into dialog 111, whose first list row is the server-error
		// message.
		assertEquals(a.messages.getProperty("err_msg_server_error"), dialog(a, 111).getListView().getAdapter().getItem(0));
	}

	@Test
	public void gridLocationIsSentInWgs84() throws Exception {
		MainFormActivity a = open("E");
		a.latitude = 815832; // HK 1980 grid northing and easting, as the map page gives them
		a.longitude = 833840;
		org.json.JSONObject json = new org.json.JSONObject();
		// buildSubmissionPayload converts the grid pair; both results are checked to within 0.001.
		a.buildSubmissionPayload(json, new java.util.ArrayList(), new java.util.ArrayList());
		assertEquals(22.281, json.getDouble("latitude"), 0.001);
		assertEquals(114.153, json.getDouble("longitude"), 0.001);
	}

	@Test
	public void emptyReportIsBlocked() {
		MainFormActivity a = open("S");
		// No microphone is declared in this test, so the no-mic form of the mandatory-details
		// message is expected, and no maintenance check is started.
		a.findViewById(R.id.btn_send).performClick();
		AlertDialog errors = dialog(a, 107);
		assertEquals(a.messages.getProperty("err_msg_data_freetext_mandatory_no_mic"), errors.getListView().getAdapter().getItem(0));
		assertNull(a.maintCheckTask);
	}

	@Test
	public void voiceToggleOpensPanel() {
		// Declaring a microphone makes the voice toggle usable; the panel starts GONE and the
		// toggle makes it visible.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.microphone", true);
		MainFormActivity a = open("E");
		assertEquals(View.GONE, a.findViewById(R.id.voice_details_panel1).getVisibility());
		a.findViewById(R.id.voice_details_toggle_panel).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.voice_details_panel1).getVisibility());
	}

	@Test
	public void mapScreensWithoutKnownFix() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The bridge wraps a real map activity; with the permission granted but no location ever
		// set, each getter reports 0.
		LandsDMapJsBridge bridge = new LandsDMapJsBridge(Robolectric.buildActivity(ShowLandsDMapActivity.class).setup().get());
		// 0 tells the page that no position is known
		assertEquals(0, bridge.getLocCheck(), 0);
		assertEquals(0, bridge.getLocX(), 0);
		assertEquals(0, bridge.getLocY(), 0);
		// the older map screen refreshes its marker
		ShowMapActivity old = Robolectric.buildActivity(ShowMapActivity.class).setup().get();
		// GeoPoint takes microdegrees, so this point is 22.3, 114.17.
		old.userPoint = new GeoPoint(22300000, 114170000);
		// The only check is that the refresh returns without throwing.
		old.refreshUserOverlay();
	}

	@Test
	public void savedDraftIsRestored() throws Exception {
		StandIn.start();
		MainFormActivity a = open("P");
		((EditText) a.findViewById(R.id.edt_details)).setText("Thank you");
		((EditText) a.findViewById(R.id.edt_phone)).setText("21234567");
		// Save shows dialog 115 and writes savedForm.bin; the details text appears in the saved
		// state's category field.
		a.findViewById(R.id.btn_save).performClick();
		assertNotNull(dialog(a, 115));
		assertEquals("Thank you", AppUtils.loadFormState(a, "savedForm.bin").category);
		a.onBackPressed();
		// Leaving and then opening a new type P form reloads the draft into the details and phone
		// fields.
		MainFormActivity b = open("P");
		assertEquals("Thank you", ((EditText) b.findViewById(R.id.edt_details)).getText().toString());
		assertEquals("21234567", ((EditText) b.findViewById(R.id.edt_phone)).getText().toString());
		// left unchanged: the entry form asks nothing
		b.onBackPressed();
		EntryFormActivity entry = Robolectric.buildActivity(EntryFormActivity.class).setup().get();
		entry.onBackPressed();
		assertTrue(entry.isFinishing());
	}

	@Test
	public void galleryPhotoIsAttachedAndLimitChecked() throws Exception {
		Uri uri = AttachmentsTest.Media.photo();
		MainFormActivity a = open("E");
		// The photo is handed back as the result for request code 3; the attachment is read on a
		// background task, so the lists are polled.
		a.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(uri));
		await(() -> a.attachFieldIds.size() > 0);
		assertEquals("42", a.attachFieldIds.get(0));
		assertEquals("2048", a.attachFileSizes.get(0));
		assertEquals("1", ((TextView) a.findViewById(R.id.txt_attach_count)).getText().toString());

		// 20 * 1024 * 1024 bytes is 20480 KB, the figure the expected message below is formatted
		// with, next to maxAttachSizeKb.
		a.attachFileSizes.set(0, String.valueOf(20 * 1024 * 1024));
		((EditText) a.findViewById(R.id.edt_details)).setText("Big photo");
		a.findViewById(R.id.btn_send).performClick();
		String limit = a.getString(R.string.list_attach_summary_fmt, 20480, a.maxAttachSizeKb);
		AlertDialog errors = dialog(a, 107);
		// The limit message is one row among possibly several errors, so every row of dialog 107
		// is searched.
		boolean found = false;
		for (int i = 0; i < errors.getListView().getAdapter().getCount(); i++)
			found |= limit.equals(errors.getListView().getAdapter().getItem(i));
		assertTrue(found);
	}
}
