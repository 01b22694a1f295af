/*
 * Shows the map balloon for the user-placed pending point instead of the current fix.
 */
package gov.hk.ogcio.tellme1823;

class MapShowBalloonRunnable implements Runnable {
	final ShowMapActivity activity;
	
	MapShowBalloonRunnable(ShowMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.locationListener.showBalloon(true);
	}
}
