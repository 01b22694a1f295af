/*
 * Shows the location balloon built from the overlay's current fix instead of the user-placed
 * pending point.
 */
package gov.hk.ogcio.tellme1823;

class MapShowMyLocationBalloonRunnable implements Runnable {
	final ShowMapActivity activity;
	
	MapShowMyLocationBalloonRunnable(ShowMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.locationListener.showBalloon(false);
	}
}
