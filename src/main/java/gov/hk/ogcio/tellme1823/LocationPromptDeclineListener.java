/*
 * Stores agreedToTrackLocation as false in both the activity and the preferences, then removes
 * dialog 104, the dialog shown when both location providers are off.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

/*
 *
 * Reject location tracking dialog.
 *
 */
class LocationPromptDeclineListener implements DialogInterface.OnClickListener
{
	final MainMenuActivity activity;

	LocationPromptDeclineListener(MainMenuActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialogInterface, int id) {
		activity.agreedToTrackLocation = false;
		activity.preferences.edit().putBoolean("prefAgreedToTrackLocation", activity.agreedToTrackLocation).commit();
		activity.removeDialog(104);
	}
}
