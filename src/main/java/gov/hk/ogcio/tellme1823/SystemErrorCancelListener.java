package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class SystemErrorCancelListener 
	implements DialogInterface.OnClickListener {
	final BaseActivity locationActivity;
	
	SystemErrorCancelListener(BaseActivity activity) {
		super();
		this.locationActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Does the same as the OK listener: clears the message and removes dialog 1.
		locationActivity.systemErrorMsg = null;
		// Removing rather than dismissing drops the cached dialog, so a later error builds it
		// afresh.
		locationActivity.removeDialog(1);
	}
}
