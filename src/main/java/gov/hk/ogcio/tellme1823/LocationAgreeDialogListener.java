/*
 * Handles agreement in dialog 102: it sets the activity's agreedToTrackLocation flag, stores it
 * under prefAgreedToTrackLocation, starts location tracking and removes the dialog.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class LocationAgreeDialogListener implements DialogInterface.OnClickListener {
	final BaseActivity locationActivity;
	
	LocationAgreeDialogListener(BaseActivity activity) {
		super();
		this.locationActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		locationActivity.agreedToTrackLocation = true;
		// Synchronize the flag to the shared preferences.
		locationActivity.prefs.edit().putBoolean(
				"prefAgreedToTrackLocation", 
				locationActivity.agreedToTrackLocation).commit();
		// Start the location updates.
		locationActivity.startLocationTracking();
		// Removing rather than dismissing lets the dialog be rebuilt if it is shown again.
		locationActivity.removeDialog(102);
	}
}
