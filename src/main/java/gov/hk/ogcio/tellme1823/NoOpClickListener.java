/*
 * Dialog button handler that takes no action, so pressing that button only closes the dialog.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

	final ShowLandsDMapActivity activity;
	
	NoOpClickListener(ShowLandsDMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
