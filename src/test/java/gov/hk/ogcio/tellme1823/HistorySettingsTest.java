/*
 * Drives the history list, the contact-info preference screen, a multi-select preference, the
 * contact-time picker and the About screen under Robolectric, with the server started through
 * StandIn. setUp makes every AsyncTask run inline on the calling thread, so background work an
 * activity starts has finished by the next line. store writes submissions straight into the
 * history content provider; the test then reads them back through the list activity and the
 * read-only form, and deletes them through dialogs. click presses a dialog button and drains the
 * main looper, so the handler's effects can be asserted at once.
 */
package gov.hk.ogcio.tellme1823;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import gov.hk.ogcio.tellme1823.providers.TxnDataContract;
import gov.hk.ogcio.tellme1823.providers.TxnsContract;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** History, contact info, contact time picker and About. */
@RunWith(RobolectricTestRunner.class)
public class HistorySettingsTest {
	/**
	 * Application context shared by the helpers; store and count reach the content provider
	 * through its resolver.
	 */
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// historyListsOpensAndDeletes depends on this, because it asserts that the service check
		// is no longer due after the list activity resumes.
		StandIn.start();
		// Replaces the paused executor with a direct call, so each task's background work runs
		// synchronously inside the call that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Stores a submission the way SubmitTask does. */
	private void store(String refNo, String details) throws Exception {
		// A new cipher for each call; the time and details values are passed through encrypt
		// before they are inserted, matching isEncrypt set to true.
		AesCipher c = new AesCipher();
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		// Operation 0 inserts the transaction header, and its position in the list matters because
		// the data row refers back to it by index.
		ops.add(ContentProviderOperation.newInsert(TxnsContract.txnsUri)
				.withValue("submit_time", "01/02/2024 10:30").withValue("refno", refNo).build());
		// withValueBackReference fills txn_id from the id returned by operation 0, so the two rows
		// are linked without knowing that id beforehand.
		ContentProviderOperation.Builder data = ContentProviderOperation.newInsert(TxnDataContract.txnDataUri)
				.withValueBackReference("txn_id", 0).withValue("type", "E").withValue("time", c.encrypt("01"))
				.withValue("privacy", "Y").withValue("isEncrypt", true);
		// With null, the details column is left out of the insert entirely rather than given an
		// encrypted value.
		if (details != null)
			data.withValue("details", c.encrypt(details));
		ops.add(data.build());
		// A failing operation surfaces from applyBatch as OperationApplicationException and
		// propagates out of store.
		ctx.getContentResolver().applyBatch("gov.hk.ogcio.tellme1823.txnhistoryprovider", ops);
		// Advances the shadow clock by one second between stores, so rows stored one after another
		// never get the same clock reading.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
	}

	/**
	 * A full query with no projection, selection or sort; the cursor is closed before the count is
	 * returned.
	 */
	private int count(android.net.Uri uri) {
		Cursor c = ctx.getContentResolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * which is a DialogInterface.BUTTON_* constant for the most recently shown AlertDialog; idling
	 * afterwards runs the listener and anything it posted before the caller asserts.
	 */
	private void click(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void historyListsOpensAndDeletes() throws Exception {
		store("REF-1", ""); // a voice note only: no text details
		store("REF-2", "second details");
		try {
			store("REF-3", null); // details is NOT NULL: the whole batch rolls back
			fail();
		} catch (android.content.OperationApplicationException expected) {
		}
		assertEquals(2, count(TxnsContract.txnsUri));

		// setup() runs create, start and resume; idling the looper then lets the work posted
		// during resume complete.
		TxnHistoryListActivity a = Robolectric.buildActivity(TxnHistoryListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppUtils.isServerCheckDue(a)); // the service check ran on resume
		ListView list = a.getListView();
		// populateItems lays out the rows, so getChildAt returns real row views.
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		// Row 0 holds REF-2, the later of the two stores, so the newest submission is listed
		// first.
		View row = list.getChildAt(0);
		assertEquals("REF-2", ((TextView) row.findViewById(R.id.list_item_txn_history_refno)).getText().toString());
		assertEquals("second details", ((TextView) row.findViewById(R.id.list_item_txn_history_details)).getText().toString());
		// REF-1 was stored with empty details, so its details view starts hidden.
		View hidden = list.getChildAt(1).findViewById(R.id.list_item_txn_history_details);
		assertEquals(View.GONE, hidden.getVisibility());
		// Binding REF-2 into REF-1's row view as convertView must turn the details view back to
		// VISIBLE, so a recycled row does not keep GONE.
		list.getAdapter().getView(0, list.getChildAt(1), list); // the hidden row recycled for REF-2
		assertEquals(View.VISIBLE, hidden.getVisibility());

		// As the first row, REF-2 has no previous transaction, so prevtxn_id is -1; nexttxn_id
		// carries the id of row 1.
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(MainFormActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.read_only", false));
		assertEquals(-1L, open.getLongExtra("gov.hk.ogcio.tellme1823.extra.prevtxn_id", 0));
		assertEquals(list.getItemIdAtPosition(1), open.getLongExtra("gov.hk.ogcio.tellme1823.extra.nexttxn_id", 0));
		// The form built from that intent shows the stored details as text and hides the editable
		// field.
		MainFormActivity form = Robolectric.buildActivity(MainFormActivity.class, open).setup().get();
		assertEquals("second details", ((TextView) form.findViewById(R.id.txt_history_details)).getText().toString());
		assertEquals(View.GONE, form.findViewById(R.id.edt_details).getVisibility());
		// btn_next finishes the form with a result; delivering that result to the list by hand
		// makes the list start the form again for row 1, with row 0 as the previous one.
		form.findViewById(R.id.btn_next).performClick();
		shadowOf(a).receiveResult(open, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(list.getItemIdAtPosition(1), next.getLongExtra("gov.hk.ogcio.tellme1823.extra.txn_id", 0));
		assertEquals(list.getItemIdAtPosition(0), next.getLongExtra("gov.hk.ogcio.tellme1823.extra.prevtxn_id", 0));
		shadowOf(a).receiveResult(next, android.app.Activity.RESULT_CANCELED, null); // back to the list

		// The row variable is still REF-2's row. Afterwards both tables and the list hold one row
		// each, which shows that the negative button confirms the delete.
		row.findViewById(R.id.list_item_btn_delete).performClick(); // dialog 5030
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, count(TxnsContract.txnsUri));
		assertEquals(1, count(TxnDataContract.txnDataUri));
		assertEquals(1, list.getCount());

		// Clearing all history empties the transactions table and the data table, and the list
		// follows.
		shadowOf(a).clickMenuItem(R.id.menu_clear_all_history); // dialog 501
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, count(TxnsContract.txnsUri));
		assertEquals(0, count(TxnDataContract.txnDataUri));
		assertEquals(0, list.getCount());
	}

	/** Taps a preference row as a user would; returns its dialog, if any. */
	private AlertDialog open(PreferenceActivity a, String key) {
		// The preference's order is used as the row position passed to the screen's click handler,
		// with no views; this works only while that order matches the preference's row index.
		a.getPreferenceScreen().onItemClick(null, null, a.findPreference(key).getOrder(), 0);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void contactInfoKeepsOrRefuses() {
		ContactInfoActivity a = Robolectric.buildActivity(ContactInfoActivity.class).setup().get();
		// The typed number is submitted with the positive button and then becomes the summary.
		open(a, "phonePrefillPref");
		((EditTextPreference) a.findPreference("phonePrefillPref")).getEditText().setText("91234567");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("91234567", a.findPreference("phonePrefillPref").getSummary().toString());
		open(a, "phonePrefillPref");
		((EditTextPreference) a.findPreference("phonePrefillPref")).getEditText().setText("12ab");
		click(DialogInterface.BUTTON_POSITIVE); // not a phone number: refused
		// Neither the stored value nor the summary changes; both keep the earlier number.
		assertEquals("91234567", PreferenceManager.getDefaultSharedPreferences(a).getString("phonePrefillPref", null));
		assertEquals("91234567", a.findPreference("phonePrefillPref").getSummary().toString());
		AlertDialog d = open(a, "cantactTimePrefillPref"); // A,B,C,D chosen by default
		// Clicking each of the four items once unticks all of them, leaving no time chosen.
		for (int i = 0; i < 4; i++)
			shadowOf(d).clickOnItem(i);
		click(DialogInterface.BUTTON_POSITIVE); // none chosen with a phone: refused, asked again
		assertEquals("Please choose when we may call you.", ShadowToast.getTextOfLatestToast());
		// The refused choice leaves the stored codes untouched.
		assertEquals("A,B,C,D", PreferenceManager.getDefaultSharedPreferences(a).getString("cantactTimePrefillPref", null));
		d = ShadowAlertDialog.getLatestAlertDialog(); // reopened with the stored choice
		// Unticking items 0, 2 and 3 of A,B,C,D leaves only item 1. It is stored as the code B and
		// summarised with its entry text.
		for (int i : new int[] { 0, 2, 3 })
			shadowOf(d).clickOnItem(i);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("B", PreferenceManager.getDefaultSharedPreferences(a).getString("cantactTimePrefillPref", null));
		assertEquals("Weekday 1pm to 6pm", a.findPreference("cantactTimePrefillPref").getSummary().toString());
		shadowOf(a).clickMenuItem(R.id.menu_clear_all_prefills); // dialog 401
		// Here the negative button confirms the clearing: afterwards the phone key is gone and the
		// screen is finishing.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).contains("phonePrefillPref"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void multiSelectBuiltInCode() {
		ContactInfoActivity a = Robolectric.buildActivity(ContactInfoActivity.class).setup().get();
		MultiSelectListPreference p = new MultiSelectListPreference(a); // no entries yet
		p.setKey("testTimes");
		// The entries give the labels and the entry values give the codes, so the stored value is
		// built from the codes.
		p.setEntries(R.array.contact_time_entries);
		p.setEntryValues(R.array.contact_time_code_array);
		// Adding the preference to the live screen and idling makes it reachable through open,
		// like the built-in rows.
		a.getPreferenceScreen().addPreference(p);
		shadowOf(Looper.getMainLooper()).idle();
		// Ticking item 1 with nothing stored yields B, the code at index 1 of
		// contact_time_code_array.
		shadowOf(open(a, "testTimes")).clickOnItem(1); // no value stored yet
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("B", p.getValue());
		shadowOf(open(a, "testTimes")).clickOnItem(0);
		click(DialogInterface.BUTTON_NEGATIVE); // cancelled: the tick is dropped
		// Reopening and confirming without a click still gives B, so the cancelled tick on item 0
		// was not kept.
		open(a, "testTimes");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("B", p.getValue());
	}

	@Test
	public void contactTimePickerResult() {
		// The form is saved to tempForm.bin before the picker starts; the picker's refusal below
		// depends on a phone being set in that saved form.
		FormData form = new FormData();
		form.images = new ArrayList();
		form.attachments = new ArrayList();
		form.contactName = "91234567"; // the form's phone number
		AppUtils.saveFormState(ctx, form, "tempForm.bin");
		String[] codes = ctx.getResources().getStringArray(R.array.contact_time_code_array);
		// The picker starts with codes[0] selected, so row 0 starts checked.
		Intent in = new Intent(ctx, ContactTimeListActivity.class)
				.putExtra("gov.hk.ogcio.tellme1823.extra.contact_time_selected", codes[0]);
		ContactTimeListActivity a = Robolectric.buildActivity(ContactTimeListActivity.class, in).setup().get();
		ListView list = a.getListView();
		shadowOf(list).populateItems();
		assertTrue(list.isItemChecked(0));
		// Clicking row 0 unticks it and leaves nothing chosen.
		shadowOf(list).performItemClick(0);
		a.onBackPressed(); // none chosen while a phone is set
		assertFalse(a.isFinishing());
		// Once rows 1 and 2 are ticked, back finishes the picker, and the result holds the two
		// codes joined by a comma.
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(2);
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(codes[1] + "," + codes[2], shadowOf(a).getResultIntent()
				.getStringExtra("gov.hk.ogcio.tellme1823.extra.contact_time_selected"));
	}

	@Test
	public void aboutLinksAndLanguage() {
		// Set before the activity is built, so the call row has an activity to start; the loop
		// below expects each link row to start one.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.telephony", true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version 1.0", a.findPreference("versionPref").getSummary().toString());
		// Each link row must start an activity whose intent carries either a data URI or a url
		// extra beginning with http.
		String[] links = { "helpPref", "call1823Pref" };
		for (String key : links) {
			open(a, key);
			Intent i = shadowOf(a).getNextStartedActivity();
			assertTrue(key, i.getData() != null || i.getStringExtra("gov.hk.ogcio.tellme1823.extra.url").startsWith("http"));
		}
		// Choosing item 1 of the captcha-type list changes the summary to Voice.
		shadowOf(open(a, "prefCaptchaType")).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Voice", a.findPreference("prefCaptchaType").getSummary());
		shadowOf(open(a, "langPref")).clickOnItem(2); // zh_TW
		shadowOf(Looper.getMainLooper()).idle();
		// The language change finishes the screen and starts it again; the restarted screen runs
		// with Chinese resources and an updated language summary.
		assertTrue(a.isFinishing());
		AboutActivity b = Robolectric.buildActivity(AboutActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("zh", b.getResources().getConfiguration().locale.getLanguage());
		assertEquals("Traditional Chinese", b.findPreference("langPref").getSummary());
	}
}
