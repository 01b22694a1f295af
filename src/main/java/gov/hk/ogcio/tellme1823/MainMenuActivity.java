/*
 * Drives the launcher menu through a chain of child screens started for a result. onCreate starts
 * the splash check unless it is already done, and onActivityResult then records the check and
 * shows either the one-time location consent prompt or a providers-off warning. The entry form
 * hands back the updated location flags. The service-check flag lives in the saved state and both
 * location flags are read from shared preferences, so recreation repeats neither the splash nor
 * the prompt. Dialogs are built once per id, and the draft dialog's text is refreshed on each
 * show.
 */
package gov.hk.ogcio.tellme1823;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Launcher main menu. Runs the splash screen's service check first, asks once for the location
 * consent, then opens new submissions, history, contact info, about and the web site.
 */
public class MainMenuActivity extends Activity {
	/**
	 * Set by the launch extra, the saved state or an OK splash result; onSaveInstanceState stores
	 * it under the same key onCreate reads.
	 */
	boolean serviceCheckCompleted = false;
	boolean askedForLocationTracking = false;
	/**
	 * Both flags start from preferences, are sent to the entry form and come back from it in case
	 * 3; only the return from the settings screen in case 7 writes the agreement back to
	 * preferences.
	 */
	boolean agreedToTrackLocation = false;
	SharedPreferences preferences;
	LocationManager locationManager;
	/**
	 * Read only in onPrepareDialog for dialog 2, so they must hold the draft's values before that
	 * dialog is shown.
	 */
	String draftModifiedTime;
	String draftFromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.loadLanguagePreference(this);
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		agreedToTrackLocation = preferences.getBoolean("prefAgreedToTrackLocation", false);
		askedForLocationTracking = preferences.getBoolean("prefAskedForLocationTracking", false);

		setContentView(R.layout.view_main_menu);
		findViewById(R.id.btn_new_submission).setOnClickListener(new DraftCheckClickListener(this));
		findViewById(R.id.btn_history).setOnClickListener(new OpenHistoryClickListener(this));
		findViewById(R.id.btn_contact_info).setOnClickListener(new OpenContactInfoClickListener(this));
		findViewById(R.id.btn_about).setOnClickListener(new OpenAboutClickListener(this));
		findViewById(R.id.btn_visit_online).setOnClickListener(new OpenWebsiteClickListener(this));

		Intent intent = getIntent();
		// Example: a fresh launch with neither the extra nor a saved bundle gives false, and the
		// splash is started below.
		serviceCheckCompleted = intent.getBooleanExtra("SERVICE_CHECK_COMPLETED_STATE_KEY", false)
				|| (savedInstanceState != null && savedInstanceState.getBoolean("SERVICE_CHECK_COMPLETED_STATE_KEY"));
		// Checked only on first creation, so a rotation does not open the draft check again; this
		// path also counts as a finished service check and skips the splash.
		if (savedInstanceState == null && intent.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.followup.draft", false)) {
			serviceCheckCompleted = true;
			new DraftCheckClickListener(this).onClick(null);
		} else if (!serviceCheckCompleted) {
			startActivityForResult(new Intent(this, SplashScreenActivity.class), 1);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("SERVICE_CHECK_COMPLETED_STATE_KEY", serviceCheckCompleted);
	}

	/**
	 * Opens the entry form; the extras are put only when given, since the form acts on a present key.
	 */
	void startEntryForm(String jumpToFormType, String msgToShow) {
		Intent intent = new Intent(this, EntryFormActivity.class);
		intent.putExtra("gov.hk.ogcio.tellme1823.extra.asked_for_location_tracking", askedForLocationTracking);
		intent.putExtra("gov.hk.ogcio.tellme1823.extra.agreed_to_track_location", agreedToTrackLocation);
		// A null type or message leaves its key out rather than putting a null value.
		if (jumpToFormType != null) {
			intent.putExtra("gov.hk.ogcio.tellme1823.extra.jump_to_main_form_type", jumpToFormType);
		}
		if (msgToShow != null) {
			intent.putExtra("gov.hk.ogcio.tellme1823.extra.msg_to_show", msgToShow);
		}
		startActivityForResult(intent, 3);
	}

	void openLocationSettings() {
		try {
			// If no settings screen exists, no result arrives and case 7 never runs, so the stored
			// agreement stays as it was.
			startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 7);
		} catch (android.content.ActivityNotFoundException e) {
			// no settings screen available
		}
	}

	private boolean isProviderEnabled() {
		// Either provider is enough; a missing manager counts as disabled.
		return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the request code, so any child screen can close the menu by returning
		// this extra.
		if (data != null && data.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.quitapp", false)) {
			finish();
			return;
		}
		switch (requestCode) {
		case 1:
			if (resultCode != RESULT_OK || data == null) {
				// Back pressed on the splash screen: the check did not finish.
				showDialog(1);
			} else {
				serviceCheckCompleted = true;
				if (!askedForLocationTracking) {
					askedForLocationTracking = true;
					// The asked flag is stored before the prompt appears, so the consent dialog is
					// shown once even if the activity is then destroyed.
					preferences.edit().putBoolean("prefAskedForLocationTracking", true).commit();
					showDialog(102);
				} else if (agreedToTrackLocation && !isProviderEnabled()) {
					showDialog(103);
				}
			}
			break;
		case 3:
			if (data != null) {
				// A missing extra keeps the current value.
				askedForLocationTracking = data.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.asked_for_location_tracking", askedForLocationTracking);
				agreedToTrackLocation = data.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.agreed_to_track_location", agreedToTrackLocation);
			}
			break;
		case 7:
			// Back from the location settings, opened after the consent was given.
			agreedToTrackLocation = isProviderEnabled();
			preferences.edit().putBoolean("prefAgreedToTrackLocation", agreedToTrackLocation).commit();
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AppUtils.loadLanguagePreference(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// No dialog can be dismissed with Back; a button has to be chosen.
		builder.setCancelable(false);
		switch (id) {
		case 1:
			builder.setTitle(R.string.dlg_service_error_title);
			builder.setMessage(R.string.dlg_service_check_not_done_msg);
			builder.setPositiveButton(R.string.dlg_service_check_not_done_pos, new StartSplashClickListener(this));
			break;
		case 2:
			// The real text depends on the draft fields, so onPrepareDialog sets it on every
			// showDialog(2), while this method runs only the first time.
			builder.setMessage("");
			builder.setPositiveButton(R.string.dlg_load_draft_pos, new LoadDraftListener(this));
			builder.setNegativeButton(R.string.dlg_load_draft_neg, new DiscardDraftListener(this));
			break;
		case 102:
			builder.setMessage(R.string.dlg_ask_for_location_tracking_msg);
			builder.setPositiveButton(R.string.dlg_ask_for_location_tracking_pos, new LocationPromptCancelListener(this));
			builder.setNegativeButton(R.string.dlg_ask_for_location_tracking_neg, new LocationConsentAcceptListener(this));
			break;
		case 103:
			builder.setMessage(R.string.dlg_location_disabled_msg);
			builder.setPositiveButton(R.string.dlg_location_disabled_pos, new LocationConsentDeclineListener(this));
			builder.setNegativeButton(R.string.dlg_location_disabled_neg, new LocationSettingsListener(this));
			break;
		case 104:
			builder.setMessage(R.string.dlg_location_disabled_msg);
			builder.setPositiveButton(R.string.dlg_location_disabled_pos, new LocationPromptDeclineListener(this));
			builder.setNegativeButton(R.string.dlg_location_disabled_neg, new LocationPromptSettingsListener(this));
			break;
		default:
			return super.onCreateDialog(id);
		}
		return builder.create();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			((AlertDialog) dialog).setMessage(getString(R.string.dlg_load_draft_msg_fmt, draftFromType, draftModifiedTime));
		}
	}
}
