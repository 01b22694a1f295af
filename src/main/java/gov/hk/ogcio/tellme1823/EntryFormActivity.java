package gov.hk.ogcio.tellme1823;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

/**
 * This activity serves 2 roles:
 * 1. It allows the user to choose the type of form to fill in; and
 * 2. It receives data from the launching intent and decides to which form to go
 */
public class EntryFormActivity extends ServiceCheckActivity implements View.OnClickListener {
	/**
	 * Both flags travel to each launched form and back in its result, so the user is asked about
	 * location tracking at most once per session.
	 */
	private boolean m_fAskedForLocationTracking = false;
	private boolean m_fAgreedToTrackLocation = false;

	// region of the EU dialog running flag
	private boolean m_EUIsDialogRunning = false;
	// endregion

	// SUPRESS_CHECKSTYLE MagicNumber
	final static int REQUEST_CODE_LAUNCH_FORM = 101;
	
	/**
	 * Opens the form as a follow-up of an earlier submission; the result comes back in
	 * onActivityResult under REQUEST_CODE_LAUNCH_FORM.
	 */
	private void startMainForm(String refno, String type, String submittime,
			String details, boolean fAcceptDataPrivacy) {
		Intent i = new Intent(this, MainFormActivity.class);
		i.putExtra( // SUPRESS_CHECKSTYLE MultipleStringLiterals
				"gov.hk.ogcio.tellme1823.extra.asked_for_location_tracking", m_fAskedForLocationTracking);
		i.putExtra( // SUPRESS_CHECKSTYLE MultipleStringLiterals
				"gov.hk.ogcio.tellme1823.extra.agreed_to_track_location", m_fAgreedToTrackLocation);
		// SUPRESS_CHECKSTYLE MultipleStringLiterals
		i.putExtra("gov.hk.ogcio.tellme1823.extra.form_type_code", type);
		i.putExtra("gov.hk.ogcio.tellme1823.extra.followup.refno", refno);
		i.putExtra("gov.hk.ogcio.tellme1823.extra.followup.submittime", submittime);
		i.putExtra("gov.hk.ogcio.tellme1823.extra.followup.details", details);
		i.putExtra("gov.hk.ogcio.tellme1823.extra.followup.dataprivacy", fAcceptDataPrivacy);
		startActivityForResult(i, REQUEST_CODE_LAUNCH_FORM);
	}
	
	/**
	 * Returns the location tracking flags to the caller and finishes.
	 */
	final void returnResult() {
		Intent i = new Intent();
		i.putExtra("gov.hk.ogcio.tellme1823.extra.asked_for_location_tracking", m_fAskedForLocationTracking);
		i.putExtra("gov.hk.ogcio.tellme1823.extra.agreed_to_track_location", m_fAgreedToTrackLocation);
		
		setResult(RESULT_OK, i);
		finish();
	}
	
	/**
	 * Finishes and asks the caller to quit the app.
	 */	
	@Override
	protected void onNotSupported() {
		// Quit the app.
		Intent i = new Intent();
		i.putExtra("gov.hk.ogcio.tellme1823.extra.quitapp", true);
		setResult(RESULT_OK, i);
		finish();
	}
	
	/**
	 * SUPRESS_CHECKSTYLE Javadoc
	 */
	@Override
	protected void onServiceError() {
		// Finish without asking the caller to quit the app.
		Intent i = new Intent();
		i.putExtra("gov.hk.ogcio.tellme1823.extra.quitapp", false);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Super class method. Not used in this activity.
	 */
	@Override
	protected void onMessageProcessed() {
		// Do nothing.
	}
		
	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int fromActivityID, int resultCode, Intent data) {
		switch (fromActivityID) {
		case REQUEST_CODE_LAUNCH_FORM:
			try {
				// A null data intent throws here and is caught below, which resets both tracking
				// flags to false.
				if (resultCode == RESULT_OK && data.getBooleanExtra(
						"gov.hk.ogcio.tellme1823.extra.quitapp", false)) {
					// Must quit app.
					this.setResult(resultCode, data);
					finish();
					break;
				} else {
					
					// Any other outcome, including a cancelled form, keeps the flags the form
					// reported so the next form does not ask again.
					m_fAskedForLocationTracking = 
						data.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.asked_for_location_tracking", false);
					m_fAgreedToTrackLocation = 
						data.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.agreed_to_track_location", false);
				}
			} catch (Exception e) {
				// getMessage() can be null.
				Log.i("EntryFormActivity", e.getMessage());
				m_fAskedForLocationTracking = false;
				m_fAgreedToTrackLocation = false;
			}
	
			// Only an OK result closes this activity; a cancelled form leaves the user on the type
			// chooser.
			if (resultCode == RESULT_OK) {
				// Return the result back to the caller.
				returnResult();
			}
			
			break;
			
		default:
			super.onActivityResult(fromActivityID, resultCode, data);
		}
	}
	
	/** {@inheritDoc} */
	@Override 
	public void onBackPressed() {
		// The form is treated as unsaved unless the temp state provably equals the saved state;
		// every unclear case goes to the confirm dialog.
		FormData activeFormData = AppUtils.loadFormState(this, "tempForm.bin");
		FormData savedFormData = AppUtils.loadFormState(this, "savedForm.bin");
		
		// Determine whether temp form state can be discarded
		boolean canDiscardTempForm = false;
		if (activeFormData == null) {
			canDiscardTempForm = true;
		} else if (savedFormData == null) {		// Always need to confirm discard if no saved form state
			canDiscardTempForm = false;
		} else {
			if (activeFormData.savedValue != null) {
				canDiscardTempForm = false;		// There is already a saved temp form state
			} else if (activeFormData.defaultValue == null) {
				canDiscardTempForm = false;		// The current form is new form
			} else if (savedFormData.savedValue == null) {
				canDiscardTempForm = false;		// There is no saved form yet
			} else {
				// The temp form only counts as a copy of the saved form when it was opened from
				// that saved value and its content still matches.
				if (activeFormData.defaultValue.equals(savedFormData.savedValue)) {
					if (activeFormData.isSameAs(savedFormData)) {
						canDiscardTempForm = true;	// The temp form is identitcal to the saved form
					} else {
						canDiscardTempForm = false;
					}
				} else {
					canDiscardTempForm = false;	// The temp form was created for a new form
				}
			}
		}

		// Discard temp form or ask user whether discard is needed
		if (canDiscardTempForm) {
			returnResult();
		} else {
			// The id must match the case in onCreateDialog, which builds the discard dialog.
			showDialog(901);
		}
	}
	
	/**
	 * Invoked when a type of form type is chosen by the user.
	 */
	@Override
	public void onClick(View v) {
		Intent i = new Intent(this, MainFormActivity.class);
		i.putExtra( // SUPRESS_CHECKSTYLE MultipleStringLiterals
				"gov.hk.ogcio.tellme1823.extra.asked_for_location_tracking", m_fAskedForLocationTracking);
		i.putExtra( // SUPRESS_CHECKSTYLE MultipleStringLiterals
				"gov.hk.ogcio.tellme1823.extra.agreed_to_track_location", m_fAgreedToTrackLocation);
		
		// An unknown view id leaves the type null, and null is still passed to the form.
		String type = null;
		switch (v.getId()) {
		case R.id.btn_enquiry_type:
			type = "E";
			break;

		case R.id.btn_complaint_type:
			type = "C";
			break;
			
		case R.id.btn_suggestion_type:
			type = "S";
			break;
			
		case R.id.btn_compliment_type:
			type = "P";
			break;
			
		default:
			break;
		}

		i.putExtra("gov.hk.ogcio.tellme1823.extra.form_type_code", type);
		
		startActivityForResult(i, REQUEST_CODE_LAUNCH_FORM);
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.loadLanguagePreference(this);

		Intent intent = getIntent();
		
		// The saved-state keys differ from the intent extra keys; both pairs must stay in step
		// with onSaveInstanceState and the callers.
		if (savedInstanceState != null) {
			// Restore from saved instance state
			m_fAskedForLocationTracking = // SUPRESS_CHECKSTYLE MultipleStringLiterals
				savedInstanceState.getBoolean("ASKED_FOR_LOCATION_TRACKING");
			m_fAgreedToTrackLocation = 	// SUPRESS_CHECKSTYLE MultipleStringLiterals
				savedInstanceState.getBoolean("AGREED_TO_TRACK_LOCATION");
			m_EUIsDialogRunning = savedInstanceState.getBoolean("EU_DIALOG_IS_RUNNING_FLAG");
		} else {
			m_fAskedForLocationTracking = intent.getBooleanExtra(
					// SUPRESS_CHECKSTYLE MultipleStringLiterals
					"gov.hk.ogcio.tellme1823.extra.asked_for_location_tracking", false);
			m_fAgreedToTrackLocation = intent.getBooleanExtra(
					"gov.hk.ogcio.tellme1823.extra.agreed_to_track_location", false);
		}
		
		Resources res = getResources();
		setContentView(R.layout.view_entry_form);
		setTitle(res.getString(R.string.entry_form_act_name));

		// setup buttons
		Button enquiryButton = (Button) findViewById(R.id.btn_enquiry_type);
		enquiryButton.setOnClickListener(this);
		Button complaintButton = (Button) findViewById(R.id.btn_complaint_type);
		complaintButton.setOnClickListener(this);
		Button suggestionButton = (Button) findViewById(R.id.btn_suggestion_type);
		suggestionButton.setOnClickListener(this);
		Button complimentButton = (Button) findViewById(R.id.btn_compliment_type);
		complimentButton.setOnClickListener(this);

		// Handle form launch directly via intent.
		if (savedInstanceState == null) {
			if (intent.hasExtra("gov.hk.ogcio.tellme1823.extra.jump_to_main_form_type")) {
				String jumpToFormType = intent.getStringExtra(
						"gov.hk.ogcio.tellme1823.extra.jump_to_main_form_type");
				// A type outside E, C, S and P does nothing and leaves the chooser shown; a null
				// extra value throws here.
				if (jumpToFormType.compareTo("E") == 0) {
					// Clicks go through onClick so a direct launch uses the same code path as a
					// tap.
					enquiryButton.performClick();
				} else if (jumpToFormType.compareTo("C") == 0) {
					complaintButton.performClick();
				} else if (jumpToFormType.compareTo("S") == 0) {
					suggestionButton.performClick();
				} else if (jumpToFormType.compareTo("P") == 0) {
					complimentButton.performClick();
				}
			} else if (intent.hasExtra("gov.hk.ogcio.tellme1823.extra.followup.refno")) {
				// A jump type takes priority; the follow-up path is used only when no jump type is
				// present. Data privacy defaults to true when absent.
				this.startMainForm(intent.getStringExtra("gov.hk.ogcio.tellme1823.extra.followup.refno"),
						intent.getStringExtra("gov.hk.ogcio.tellme1823.extra.followup.type"),
						intent.getStringExtra("gov.hk.ogcio.tellme1823.extra.followup.submittime"),
						intent.getStringExtra("gov.hk.ogcio.tellme1823.extra.followup.details"), 
						intent.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.followup.dataprivacy", true));
			}

			if (intent.hasExtra("gov.hk.ogcio.tellme1823.extra.msg_to_show")) {
				// Show the message passed in the intent.
				Toast toast = Toast.makeText(getApplicationContext(),
						intent.getStringExtra("gov.hk.ogcio.tellme1823.extra.msg_to_show"),
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 901:
			dialog = showDiscardDialog();
			break;
		
		default:
			break;
		}
		
		// Unknown ids fall through to the base class.
		return dialog == null ? super.onCreateDialog(id) : dialog;
	}

	/**
	 * SUPRESS_CHECKSTYLE Javadoc
	 */
	@Override
	protected void onResume() {
		super.onResume();				
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save the current state
		outState.putBoolean("ASKED_FOR_LOCATION_TRACKING", m_fAskedForLocationTracking);
		outState.putBoolean("AGREED_TO_TRACK_LOCATION", m_fAgreedToTrackLocation);
		
		// SUPRESS_CHECKSTYLE MultipleStringLiterals
		outState.putBoolean("EU_DIALOG_IS_RUNNING_FLAG", m_EUIsDialogRunning);
		
		super.onSaveInstanceState(outState);
	}
		
	/** {@inheritDoc} */
	@Override
	protected boolean isDialogRunning() {
		Log.i("EntryFormActivity", "EUIsDialogRunning");
		// Reports whether the dialog flag set by turnOnDialogRunningFlag is still on;
		// turnOffDialogRunningFlag turns it off.
		return m_EUIsDialogRunning;
	}

	/** {@inheritDoc} */
	@Override
	protected void turnOnDialogRunningFlag() {
		Log.i("EntryFormActivity", "EUTurnOnDialogRunningFlag");
		m_EUIsDialogRunning = true;
	}

	/** {@inheritDoc} */
	@Override
	protected void turnOffDialogRunningFlag() {
		Log.i("EntryFormActivity", "EUTurnOffDialogRunningFlag");
		m_EUIsDialogRunning = false;
	}

	private Dialog showDiscardDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// R.id.layout_root is looked up in this activity's view; if it is absent the parent is
		// null and the layout is inflated without one.
		View layout = inflater.inflate(R.layout.custom_dialog,
				(ViewGroup) findViewById(R.id.layout_root));
		
		Dialog dlg;   
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setTitle(R.string.dlg_confirm_discard_title);
		builder.setMessage(R.string.dlg_confirm_discard_msg);
		// Not cancelable, so the user must pick one of the three buttons to leave the dialog.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dlg_confirm_discard_pos, new RemoveDialogClickListener(this));
		builder.setNeutralButton(R.string.dlg_confirm_discard_neu, new ClearTempFormClickListener(this));
		builder.setNegativeButton(R.string.dlg_confirm_discard_neg, new SaveTempFormClickListener(this));
		dlg = builder.create();
		dlg.setOnShowListener(new DialogButtonLayoutListener(this, (AlertDialog) dlg));

		// Shown here as well as returned to onCreateDialog, which shows it again; the second show
		// has no further visible effect.
		dlg.show();

		return dlg;
	}
}
