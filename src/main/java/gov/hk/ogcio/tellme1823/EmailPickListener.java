/*
 * Fills the email field from the account emails the activity finds on the device. A null result
 * shows a failure toast, and a single email is set directly. Any other count, zero included, is
 * copied into accountEmails and offered through dialog 106. Dialog 104 is removed in every case,
 * and the language preference is loaded first so the toast text follows it.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

class EmailPickListener implements DialogInterface.OnClickListener {

	final MainFormActivity activity;

	EmailPickListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppUtils.loadLanguagePreference(activity);
		ArrayList<String> accountNames = activity.findAccountEmails();
		if (accountNames == null) {
			Toast.makeText(
					activity.getApplicationContext(),
					activity.getResources().getString(R.string.dlg_read_email_fail),
					Toast.LENGTH_LONG).show();
		} else if (accountNames.size() == 1) {
			activity.emailEdit.setText(accountNames.get(0));
		} else {
			activity.accountEmails = new String[accountNames.size()];
			activity.accountEmails = (String[]) accountNames
					.toArray(activity.accountEmails);
			activity.showDialog(106);
		}
		activity.removeDialog(104);
	}
}
