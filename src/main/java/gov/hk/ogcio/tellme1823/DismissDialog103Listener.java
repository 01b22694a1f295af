/*
 * Button handler that removes managed dialog 103, so the activity discards that instance and
 * creates a new one on the next showDialog(103).
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class DismissDialog103Listener implements DialogInterface.OnClickListener {

	final MainFormActivity activity;

	DismissDialog103Listener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(103);
	}
}
