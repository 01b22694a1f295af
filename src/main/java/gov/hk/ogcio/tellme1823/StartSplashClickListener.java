/*
 * Clears serviceCheckCompleted before starting SplashScreenActivity with request code 1, so the
 * flag reads false while the splash screen runs again.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;
import android.content.Intent;

/*
 *
 * Open splash screen after dialog click.
 *
 */
class StartSplashClickListener implements DialogInterface.OnClickListener
{
	final MainMenuActivity activity;

	StartSplashClickListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialogInterface, int id)
	{
		activity.serviceCheckCompleted = false;
		Intent intent = new Intent(activity, SplashScreenActivity.class);
		activity.startActivityForResult(intent, 1);
	}
}
