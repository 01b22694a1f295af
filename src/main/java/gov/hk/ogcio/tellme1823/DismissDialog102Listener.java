/*
 * Button handler that removes managed dialog 102, dropping the cached instance so the activity
 * rebuilds it the next time it is shown.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class DismissDialog102Listener implements DialogInterface.OnClickListener {

	final MainFormActivity activity;

	DismissDialog102Listener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(102);
	}
}
