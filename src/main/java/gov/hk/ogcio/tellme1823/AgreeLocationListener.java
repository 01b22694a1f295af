/*
 * On consent to location tracking, stores the consent in the activity and in the
 * "prefAgreedToTrackLocation" preference, starts tracking and removes dialog 102. Because the
 * preference is written with commit, it is saved before tracking starts.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class AgreeLocationListener implements DialogInterface.OnClickListener {

	final MainFormActivity activity;

	AgreeLocationListener(MainFormActivity mainFormActivity) {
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
		activity.startLocationTracking();
		activity.removeDialog(102);
	}
}
