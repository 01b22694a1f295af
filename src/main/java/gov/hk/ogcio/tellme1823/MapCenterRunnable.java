package gov.hk.ogcio.tellme1823;

/**
 * Animates to the current fix, then runs showMyLocationBalloonTask.
 */
class MapCenterRunnable implements Runnable {
	final ShowMapActivity activity;
	
	MapCenterRunnable(ShowMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.mapController.animateTo(activity.locationListener.getMyLocation(), activity.showMyLocationBalloonTask);
	}
}
