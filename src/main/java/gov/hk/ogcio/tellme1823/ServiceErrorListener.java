/*
 * Button handler on the service error dialog: clears the dialog-running flag, then hands control
 * to the subclass's onServiceError.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class ServiceErrorListener implements DialogInterface.OnClickListener {
	
	final ServiceCheckActivity activity;
	
	ServiceErrorListener(ServiceCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.turnOffDialogRunningFlag();
		activity.onServiceError();
	}

}
