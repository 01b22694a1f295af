/*
 * Button handler that postpones an optional update: ends the check with RESULT_OK and keeps the
 * installed version.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class UpdateLaterListener implements DialogInterface.OnClickListener {
	
	final ServiceCheckActivity activity;
	
	UpdateLaterListener(ServiceCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finishWithResult(false);
	}

}
