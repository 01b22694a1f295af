package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

/*
 *
 * Open location settings from the location settings dialog.
 *
 */
class LocationPromptSettingsListener implements DialogInterface.OnClickListener
{
	final MainMenuActivity activity;

	/**
	 * Negative button of dialog 104 in MainMenuActivity; its positive button is
	 * LocationPromptDeclineListener.
	 */
	LocationPromptSettingsListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialogInterface, int id)
	{
		// Same action as LocationSettingsListener, but this one closes dialog 104 instead of 103.
		activity.openLocationSettings();
		activity.removeDialog(104);
	}
}
