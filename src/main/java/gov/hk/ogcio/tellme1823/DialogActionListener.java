package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

/**
 * Hands every button press on to the activity's confirm handler, whichever button it was.
 */
class DialogActionListener implements android.content.DialogInterface.OnClickListener {
	final ServiceCheckListActivity activity;
	
	DialogActionListener(ServiceCheckListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.openAppMarket();
	}		
}
