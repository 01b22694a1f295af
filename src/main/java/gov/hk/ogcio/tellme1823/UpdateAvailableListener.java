package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

/**
 * Positive button of the update available dialog; finishes the check with RESULT_OK.
 */
class UpdateAvailableListener implements DialogInterface.OnClickListener {
	
	final ServiceCheckActivity activity;
	
	UpdateAvailableListener(ServiceCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finishWithResult(false);
	}

}
