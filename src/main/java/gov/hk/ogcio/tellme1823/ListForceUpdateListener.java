package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

/**
 * Opens the app market on every button press, whichever button it was.
 */
class ListForceUpdateListener implements android.content.DialogInterface.OnClickListener {
	final ServiceCheckListActivity activity;
	
	ListForceUpdateListener(ServiceCheckListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Unlike the error listeners, this does not turn off the dialog-running flag first.
		activity.openAppMarket();
	}		
}
