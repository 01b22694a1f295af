/*
 * Dialog OK handler that clears the activity's stored system error message and removes dialog 1,
 * so the next showDialog(1) builds a fresh dialog.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class SystemErrorOkListener 
		implements DialogInterface.OnClickListener {
	final BaseActivity locationActivity;
	
	SystemErrorOkListener(BaseActivity activity) {
		super();
		this.locationActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		locationActivity.systemErrorMsg = null;
		locationActivity.removeDialog(1);
	}
}
