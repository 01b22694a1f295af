/*
 * Stores location-tracking consent in the activity field and the "prefAgreedToTrackLocation"
 * preference, then opens the location settings and removes dialog 103 so it is rebuilt the next
 * time it is shown.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class AgreeLocationSettingsListener implements DialogInterface.OnClickListener {

	final MainFormActivity activity;

	AgreeLocationSettingsListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.agreedToTrackLocation = true;
		activity.prefs.edit()
				.putBoolean(
						"prefAgreedToTrackLocation",
						activity.agreedToTrackLocation)
				.commit();
		activity.openLocationSettings();
		activity.removeDialog(103);
	}
}
