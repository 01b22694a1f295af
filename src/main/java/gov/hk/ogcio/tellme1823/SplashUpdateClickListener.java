package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

/**
 * Update button of the splash screen dialog; opens the app's store page.
 */
class SplashUpdateClickListener implements DialogInterface.OnClickListener {

	final SplashScreenActivity splashActivity;
	
	SplashUpdateClickListener(SplashScreenActivity splashActivity) {
		super();
		this.splashActivity = splashActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog and button index are ignored; the only action is opening the store page.
		splashActivity.openMarketPage();
	}
}
