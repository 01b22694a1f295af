/*
 * Button handler that removes managed dialog 104, dropping the cached instance so the activity
 * rebuilds it the next time it is shown.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class DismissDialog104Listener implements DialogInterface.OnClickListener {

	final MainFormActivity activity;

	DismissDialog104Listener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(104);
	}
}
