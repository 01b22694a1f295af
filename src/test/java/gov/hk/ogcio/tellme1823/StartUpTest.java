/*
 * Runs the app's start-up path under Robolectric with the server started through StandIn: the
 * menu, the splash screen it starts for a result, the location-consent dialog, the draft check
 * behind the new-submission button and the entry form's back handling. Tests steer the splash
 * outcome by setting server keys before the menu is built, and tearDown sets those keys back to
 * null. menuAfterSplash either calls AppStart.runStarted on the menu directly, or runs the real
 * splash, presses a button on its dialog and returns the splash's result to the menu.
 */
package gov.hk.ogcio.tellme1823;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher, the splash screen's service check, the draft check, the entry form and the location consent. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Before
	public void setUp() throws Exception {
		// Run before each test; tearDown resets the server's keys but does not stop it.
		StandIn.start();
	}

	@After
	public void tearDown() throws Exception {
		// Also called at the start of menuAfterSplash, so that only the one key it sets is in
		// effect.
		for (String key : new String[] { "supportos", "minsupportappver", "latestappver", "newOsWarning" })
			StandIn.call("set", key, null);
	}

	static void click(AlertDialog dialog, int button) {
		// Idling after the click lets the button's handler run before the caller asserts.
		dialog.getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Presses the dialog's button that carries this label. */
	static void press(AlertDialog dialog, int label) {
		String text = RuntimeEnvironment.getApplication().getString(label);
		// Counts down from BUTTON_POSITIVE (-1) through BUTTON_NEGATIVE (-2) to BUTTON_NEUTRAL
		// (-3), skipping buttons that are absent or carry other text.
		for (int button = DialogInterface.BUTTON_POSITIVE; button >= DialogInterface.BUTTON_NEUTRAL; button--)
			if (dialog.getButton(button) != null && text.equals(dialog.getButton(button).getText().toString())) {
				click(dialog, button);
				return;
			}
		// Reached only when no button has the label.
		fail("no button " + text);
	}

	/** Starts the menu, runs the splash screen it starts and hands its result back. */
	private MainMenuActivity menuAfterSplash(String key, String value, int button) throws Exception {
		// Clears earlier settings and dialogs, so the latest dialog found below belongs to this
		// splash.
		tearDown();
		StandIn.call("set", key, value);
		ShadowAlertDialog.reset();
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// The peek leaves the intent queued; the splash is built from it, and its result is handed
		// back with receiveResult.
		Intent next = shadowOf(menu).peekNextStartedActivityForResult().intent;
		assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
		// A button of 0 means no splash dialog is pressed: AppStart.runStarted is called on the
		// menu directly.
		if (button == 0) {
			AppStart.runStarted(menu);
		} else {
			Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, next).setup().get();
			AlertDialog dialog = null;
			// Up to 200 polls about 50 ms apart, idling each time, until the splash shows a dialog
			// from its background check.
			for (int i = 0; i < 200 && dialog == null; i++) {
				shadowOf(android.os.Looper.getMainLooper()).idle();
				dialog = ShadowAlertDialog.getLatestAlertDialog();
				Thread.sleep(50);
			}
			click(dialog, button);
			// Gives the splash's result code and data to the menu, as if the splash had returned.
			shadowOf(menu).receiveResult(next, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return menu;
	}

	@Test
	public void splashOutcomes() throws Exception {
		MainMenuActivity supported = menuAfterSplash("supportos", "Y", 0);
		assertTrue(supported.serviceCheckCompleted);
		assertFalse(supported.isFinishing());
		// an unreadable setting makes the stand-in answer 500 with an error page: the cached answer is used
		assertTrue(menuAfterSplash("minsupportappver", "", 0).serviceCheckCompleted);

		// With an unsupported OS, pressing the dialog's positive button leads the menu to finish.
		MainMenuActivity notSupported = menuAfterSplash("supportos", "N", DialogInterface.BUTTON_POSITIVE);
		assertTrue(notSupported.isFinishing());

		// A newer latest version shows a dialog; after its positive button, the menu stays open
		// with the check done.
		MainMenuActivity update = menuAfterSplash("latestappver", "2", DialogInterface.BUTTON_POSITIVE);
		assertTrue(update.serviceCheckCompleted);
		assertFalse(update.isFinishing());
	}

	@Test
	public void warningPageIsShown() throws Exception {
		// The warning path contains {lang}, and supportos is empty; the splash then opens
		// WebViewActivity, whose url extra is checked for text from the warning page itself.
		StandIn.call("set", "newOsWarning", "/static/warning_{lang}.html");
		StandIn.call("set", "supportos", "");
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent web = null;
		for (int i = 0; i < 200 && web == null; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			web = shadowOf(splash).getNextStartedActivity();
			Thread.sleep(50);
		}
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("gov.hk.ogcio.tellme1823.extra.url").contains("not been fully tested"));
	}

	@Test
	public void consentIsStored() throws Exception {
		MainMenuActivity menu = menuAfterSplash("supportos", "Y", 0);
		// The asked flag has already been stored when the consent dialog appears after the check.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(menu).getBoolean("prefAskedForLocationTracking", false));
		shadowOf((LocationManager) menu.getSystemService(Activity.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The _neg label is the agreeing button: pressing it stores true, while the _pos label
		// below stores false.
		press(ShadowAlertDialog.getLatestAlertDialog(), R.string.dlg_ask_for_location_tracking_neg);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(menu).getBoolean("prefAgreedToTrackLocation", false));

		menu.showDialog(102);
		press(ShadowAlertDialog.getLatestAlertDialog(), R.string.dlg_ask_for_location_tracking_pos);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(menu).getBoolean("prefAgreedToTrackLocation", true));

		// agreeing with location services off offers their settings
		shadowOf((LocationManager) menu.getSystemService(Activity.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		menu.showDialog(102);
		press(ShadowAlertDialog.getLatestAlertDialog(), R.string.dlg_ask_for_location_tracking_neg);
		press(ShadowAlertDialog.getLatestAlertDialog(), R.string.dlg_location_disabled_neg);
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(menu).getNextStartedActivity().getAction());
	}

	@Test
	public void draftCheck() throws Exception {
		// The extra marks the service check as done, so no splash is needed; with no draft saved,
		// the button goes straight to the entry form.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
				new Intent().putExtra("SERVICE_CHECK_COMPLETED_STATE_KEY", true)).setup().get();
		menu.findViewById(R.id.btn_new_submission).performClick();
		assertEquals(EntryFormActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		FormData draft = new FormData();
		// A type C draft makes the button ask first with a message naming a complaint. Confirming
		// starts the entry form with jump_to_main_form_type C and leaves tempForm.bin in place.
		draft.savedValue = "C";
		draft.images = draft.attachments = new java.util.ArrayList();
		AppUtils.saveFormState(menu, draft, "savedForm.bin");
		menu.findViewById(R.id.btn_new_submission).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("complaint"));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent entry = shadowOf(menu).getNextStartedActivity();
		assertEquals("C", entry.getStringExtra("gov.hk.ogcio.tellme1823.extra.jump_to_main_form_type"));
		assertNotNull(AppUtils.loadFormState(menu, "tempForm.bin"));

		draft.savedValue = null; // kept from a form that had been paused: no type
		AppUtils.saveFormState(menu, draft, "savedForm.bin");
		menu.findViewById(R.id.btn_new_submission).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Without a saved type, confirming still starts the entry form, but with no jump extra.
		assertFalse(shadowOf(menu).getNextStartedActivity().hasExtra("gov.hk.ogcio.tellme1823.extra.jump_to_main_form_type"));
	}

	@Test
	public void leavingEntryForm() throws Exception {
		Activity ctx = Robolectric.buildActivity(Activity.class).get();
		FormData saved = new FormData();
		saved.savedValue = "E";
		saved.images = saved.attachments = new java.util.ArrayList();
		// new String gives an equal but distinct address object in each form, so a back press that
		// finishes shows that the forms are compared by value rather than by reference.
		saved.address = new String("Central");
		AppUtils.saveFormState(ctx, saved, "savedForm.bin");
		FormData same = new FormData();
		// The draft keeps its type in savedValue and the current form in defaultValue, both E, and
		// still counts as unchanged.
		same.defaultValue = "E";
		same.images = same.attachments = new java.util.ArrayList();
		same.address = new String("Central");
		AppUtils.saveFormState(ctx, same, "tempForm.bin");
		EntryFormActivity unchanged = Robolectric.buildActivity(EntryFormActivity.class).setup().get();
		unchanged.onBackPressed();
		assertTrue(unchanged.isFinishing());

		// Changing only the description makes back ask for a discard confirmation instead of
		// finishing.
		same.description = "changed";
		AppUtils.saveFormState(ctx, same, "tempForm.bin");
		EntryFormActivity changed = Robolectric.buildActivity(EntryFormActivity.class).setup().get();
		changed.onBackPressed();
		assertFalse(changed.isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dlg_confirm_discard_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
