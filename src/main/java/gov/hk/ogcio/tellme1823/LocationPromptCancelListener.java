/*
 * Stores agreedToTrackLocation as false in both the activity and the preferences, then removes
 * dialog 102, the same dialog LocationConsentAcceptListener closes.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

/*
 *
 * Cancel location tracking dialog.
 *
 */
class LocationPromptCancelListener implements DialogInterface.OnClickListener
{
	final MainMenuActivity activity;

	LocationPromptCancelListener(MainMenuActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialogInterface, int id) {
		activity.agreedToTrackLocation = false;
		activity.preferences.edit().putBoolean("prefAgreedToTrackLocation", activity.agreedToTrackLocation).commit();
		activity.removeDialog(102);
	}
}
