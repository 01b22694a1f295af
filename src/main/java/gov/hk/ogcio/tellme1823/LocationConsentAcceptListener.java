/*
 * Handles acceptance in dialog 102. With no location manager, consent is stored as false. With
 * both the GPS and network providers off, dialog 104 is shown and nothing is stored. Otherwise
 * consent is stored as true.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;
import android.location.LocationManager;

/*
 *
 * Confirm location tracking consent.
 *
 */
class LocationConsentAcceptListener implements DialogInterface.OnClickListener
{
	final MainMenuActivity activity;

	LocationConsentAcceptListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialogInterface, int id)
	{
		activity.removeDialog(102);
		if (activity.locationManager != null) {
			if (!activity.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !activity.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				activity.showDialog(104);
			} else {
				activity.agreedToTrackLocation = true;
				// commit writes the preference synchronously, so the value is saved before the
				// handler returns.
				activity.preferences.edit().putBoolean("prefAgreedToTrackLocation", activity.agreedToTrackLocation).commit();
			}
		} else {
			activity.agreedToTrackLocation = false;
			activity.preferences.edit().putBoolean("prefAgreedToTrackLocation", activity.agreedToTrackLocation).commit();
		}
	}
}
