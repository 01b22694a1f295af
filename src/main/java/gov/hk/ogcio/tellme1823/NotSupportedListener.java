/*
 * Button handler on the unsupported OS dialog: clears the subclass's dialog-running flag, then
 * calls its onNotSupported hook.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class NotSupportedListener implements DialogInterface.OnClickListener {
	
	final ServiceCheckActivity activity;
	
	NotSupportedListener(ServiceCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.turnOffDialogRunningFlag();
		activity.onNotSupported();
	}

}
