/*
 * Dialog button handler that tells the ContactInfoActivity to clear all its prefills, whichever
 * button was pressed.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class ContactInfoDialogListener implements DialogInterface.OnClickListener {
	final ContactInfoActivity contactActivity;

	ContactInfoDialogListener(ContactInfoActivity activity) {
		super();
		this.contactActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		contactActivity.clearAllPrefills();
	}
}
