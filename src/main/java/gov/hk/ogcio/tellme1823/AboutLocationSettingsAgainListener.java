/*
 * Dialog button handler that asks the AboutActivity to reopen the location settings, then removes
 * dialog 104.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class AboutLocationSettingsAgainListener implements DialogInterface.OnClickListener {
	final AboutActivity aboutActivity;
	
	AboutLocationSettingsAgainListener(AboutActivity activity) {
		super();
		this.aboutActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		aboutActivity.openLocationSettingsAgain();
		// Removing rather than just dismissing makes the next showDialog(104) build the dialog
		// afresh through onCreateDialog.
		aboutActivity.removeDialog(104);
	}
}
