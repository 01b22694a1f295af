/*
 * Button handler on the "another app for this phone" dialog that opens the store URL the server
 * gave for this device.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class AnotherAppListener implements DialogInterface.OnClickListener {
	
	final ServiceCheckActivity activity;
	
	AnotherAppListener(ServiceCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.openMarketUrl(activity.marketUrlForThisPhone);
	}

}
