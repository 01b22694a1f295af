/*
 * Puts the picked entry of accountEmails into the email field, then clears that array and removes
 * dialog 106; accountEmails must be filled before the dialog is shown.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class EmailChoiceListener implements DialogInterface.OnClickListener {

	final MainFormActivity activity;

	EmailChoiceListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.emailEdit.setText(activity.accountEmails[which]);
		activity.accountEmails = null;
		activity.removeDialog(106);
	}
}
