/*
 * Records a refusal to track location: sets agreedToTrackLocation to false, stores it under
 * prefAgreedToTrackLocation, and then removes dialog 103.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

/*
 *
 * Reject location tracking consent.
 *
 */
class LocationConsentDeclineListener implements DialogInterface.OnClickListener
{
	final MainMenuActivity activity;

	LocationConsentDeclineListener(MainMenuActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialogInterface, int id) {
		activity.agreedToTrackLocation = false;
		activity.preferences.edit().putBoolean("prefAgreedToTrackLocation", activity.agreedToTrackLocation).commit();
		activity.removeDialog(103);
	}
}
