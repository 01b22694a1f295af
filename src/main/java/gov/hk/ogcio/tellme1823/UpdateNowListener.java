/*
 * Button handler that accepts an optional update: opens this app's store page, which ends the
 * check as cancelled.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class UpdateNowListener implements DialogInterface.OnClickListener {
	
	final ServiceCheckActivity activity;
	
	UpdateNowListener(ServiceCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.openMarketPage();
	}

}
