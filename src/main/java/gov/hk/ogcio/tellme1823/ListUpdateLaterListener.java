/*
 * Dialog button listener that, whichever button is pressed, ends the service-check list activity
 * by calling finishWithResult(false).
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class ListUpdateLaterListener implements android.content.DialogInterface.OnClickListener {
	final ServiceCheckListActivity activity;
	
	ListUpdateLaterListener(ServiceCheckListActivity activity) {
		this.activity = activity;
	}
		
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finishWithResult(false);
	}
}
