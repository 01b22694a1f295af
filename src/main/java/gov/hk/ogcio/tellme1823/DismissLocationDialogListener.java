/*
 * Dialog button handler that removes dialog 102 without touching the location-tracking flag, so a
 * later showDialog(102) recreates it.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class DismissLocationDialogListener implements DialogInterface.OnClickListener {
	final BaseActivity locationActivity;
	
	DismissLocationDialogListener(BaseActivity activity) {
		super();
		this.locationActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		locationActivity.removeDialog(102);
	}
}
