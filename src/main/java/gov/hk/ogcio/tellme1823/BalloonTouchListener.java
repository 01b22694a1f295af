package gov.hk.ogcio.tellme1823;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;

/**
 * Consumes presses and releases on the balloon so they never reach the map below; a release picks the point and finishes.
 */
class BalloonTouchListener implements View.OnTouchListener {

	final LocationBalloonOverlay balloon;
	BalloonTouchListener(LocationBalloonOverlay balloon) {
		this.balloon = balloon;
	}

		// Consume the touch so it does not reach the map underneath
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			View layout = (View) v.getParent();
			Drawable d = layout.findViewById(R.id.balloon_main_layout)
				.getBackground();
			
			// Returning true on ACTION_DOWN is needed so the view keeps receiving the matching
			// ACTION_UP.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int[] states = {android.R.attr.state_pressed};
				if (d.setState(states)) {
					d.invalidateSelf();
				}
				return true;
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// An empty state set clears the pressed look set on ACTION_DOWN.
				int newStates[] = {};
				if (d.setState(newStates)) {
					d.invalidateSelf();
				}			
				
				if (!balloon.activity.readOnly) {
					if (balloon.activity.pendingPoint != null) {
						balloon.activity.selectedPoint = balloon.activity.pendingPoint;
						
					} else {
						// With no picked point, the last fix is used; it is converted to microdegrees,
						// e.g. latitude 22.3 becomes 22300000.
						Location l = balloon.getLastFix();
						int lat = (int) (l.getLatitude() * 1E6);
						int lng = (int) (l.getLongitude() * 1E6);
						balloon.activity.selectedPoint = new GeoPoint(lat, lng);
					}
				}
				
				balloon.hideBalloon();
				
				// Order matters: the result is prepared before the timer is cancelled, then the
				// activity finishes.
				if (!balloon.activity.readOnly) {
					balloon.activity.returnResult();
					
					// Cancel pending tasks.
					if (balloon.activity.timeoutTimer != null) {
						balloon.activity.timeoutTimer.cancel();
					}
					
					balloon.activity.finish();
				}
				
				return true;
				
			} else {
				return false;
			}
		}
}
