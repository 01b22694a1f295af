/*
 * Opens the location settings through the activity and then removes dialog 103, leaving the stored
 * consent value unchanged.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

/*
 *
 * Open location settings and dismiss the dialog.
 *
 */
class LocationSettingsListener implements DialogInterface.OnClickListener
{
	final MainMenuActivity activity;

	LocationSettingsListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialogInterface, int id) {
		activity.openLocationSettings();
		activity.removeDialog(103);
	}
}
