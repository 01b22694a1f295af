package gov.hk.ogcio.tellme1823;

/**
 * Passes false to showBalloon, which then shows the balloon at the current fix.
 */
class MapHideBalloonRunnable implements Runnable {
	final ShowMapActivity activity;
	
	MapHideBalloonRunnable(ShowMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.locationListener.showBalloon(false);
	}
}
