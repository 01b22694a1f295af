/*
 * Opens location settings for tracking and then removes dialog 117, so the dialog is rebuilt if it
 * is shown again.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class RetryLocationListener implements DialogInterface.OnClickListener {

	final MainFormActivity activity;

	RetryLocationListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.openLocationSettingsForTracking();
		activity.removeDialog(117);
	}
}
