/*
 * Records that location tracking was declined, both in the activity field and in the stored
 * preference, then removes dialog 117 and calls openLocationMap with false.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class DeclineLocationListener implements DialogInterface.OnClickListener {

	final MainFormActivity activity;

	DeclineLocationListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.agreedToTrackLocation = false;
		activity.prefs.edit()
				.putBoolean(
						"prefAgreedToTrackLocation",
						activity.agreedToTrackLocation)
				.commit();
		activity.removeDialog(117);
		activity.openLocationMap(false);
	}
}
