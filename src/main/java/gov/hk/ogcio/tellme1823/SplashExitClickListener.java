/*
 * Dialog button handler that clears the splash activity's dialog-running flag, returns RESULT_OK
 * with the quit-app extra set to false, and finishes the splash screen.
 */
package gov.hk.ogcio.tellme1823;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class SplashExitClickListener implements DialogInterface.OnClickListener {
	final SplashScreenActivity splashActivity;
	
	SplashExitClickListener(SplashScreenActivity splashActivity) {
		super();
		this.splashActivity = splashActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		splashActivity.turnOffDialogRunningFlag();
			
		// Tell the caller not to quit the app.
		Intent i = new Intent();
		i.putExtra("gov.hk.ogcio.tellme1823.extra.quitapp", false);
		// The result must be set before finish for the caller to receive it.
		splashActivity.setResult(Activity.RESULT_OK, i);
		
		splashActivity.finish();		
	}
}
