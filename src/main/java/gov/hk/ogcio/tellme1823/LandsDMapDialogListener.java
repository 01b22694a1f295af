/*
 * Dialog button handler that sends the user to location settings through
 * ShowLandsDMapActivity.openLocationSettings, whichever button it is attached to.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class LandsDMapDialogListener implements DialogInterface.OnClickListener {

	final ShowLandsDMapActivity activity;
	
	LandsDMapDialogListener(ShowLandsDMapActivity activity) {
		this.activity = activity;

	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.openLocationSettings();
	}

}
