/*
 * When the email-choice dialog is cancelled, drops the cached accountEmails array and removes
 * dialog 106 so it is rebuilt from fresh data.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class CancelEmailChoiceListener implements DialogInterface.OnCancelListener {

	final MainFormActivity activity;

	CancelEmailChoiceListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.accountEmails = null;
		activity.removeDialog(106);
	}
}
