/*
 * Button handler on the forced update dialog: opens this app's store page, which ends the check as
 * cancelled.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class ForceUpdateListener implements DialogInterface.OnClickListener {
	
	final ServiceCheckActivity activity;
	
	ForceUpdateListener(ServiceCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.openMarketPage();
	}

}
