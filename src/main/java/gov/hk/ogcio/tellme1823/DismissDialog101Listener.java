/*
 * When dialog 101 is dismissed, removes it from the activity's managed dialogs so the next
 * showDialog(101) creates it again.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class DismissDialog101Listener implements DialogInterface.OnDismissListener {

	final MainFormActivity activity;

	DismissDialog101Listener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.removeDialog(101);
	}
}
