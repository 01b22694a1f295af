/*
 * Extends RetainedState with a typed reference to the splash activity and a SplashTask field,
 * which this class never assigns.
 */
package gov.hk.ogcio.tellme1823;

class SplashRetainedState extends RetainedState {
	final SplashScreenActivity splashActivity;
	gov.hk.ogcio.tellme1823.tasks.SplashTask task;
	
	SplashRetainedState(SplashScreenActivity splashActivity) {
		super(splashActivity);
		this.splashActivity = splashActivity;
	}
}
