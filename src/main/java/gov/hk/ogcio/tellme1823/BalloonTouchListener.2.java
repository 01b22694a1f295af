package gov.hk.ogcio.tellme1823;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;

// Shows the pressed state when the balloon is touched.
class BalloonTouchListener implements View.OnTouchListener {
	/**
	 * Owning balloon overlay; its activity's readOnly, pickedPoint and selectedPoint drive what a
	 * release does.
	 */
	final LocationBalloonOverlay balloon;
	
	BalloonTouchListener(LocationBalloonOverlay balloon) {
		super();
		this.balloon = balloon;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		View layout = (View) v.getParent();
		Drawable d = layout.findViewById(R.id.balloon_main_layout)
			.getBackground();
		
		// Returning true on ACTION_DOWN is needed so the view keeps receiving the matching
		// ACTION_UP.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			int[] states = {android.R.attr.state_pressed};
			if (d.setState(states)) {
				d.invalidateSelf();
			}
			return true;
			
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			// An empty state set clears the pressed look set on ACTION_DOWN.
			int newStates[] = {};
			if (d.setState(newStates)) {
				d.invalidateSelf();
			}			
			
			if (!balloon.activity.readOnly) {
				if (balloon.activity.pickedPoint != null) {
					balloon.activity.selectedPoint = balloon.activity.pickedPoint;
					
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
			
			// Order matters: the result is prepared before resources are released and timers
			// cancelled, then the activity finishes.
			if (!balloon.activity.readOnly) {
				balloon.activity.prepareResult();
				balloon.activity.releaseResources();
				
				// Cancel pending tasks.
				if (balloon.activity.locationTimer != null) {
					balloon.activity.locationTimer.cancel();
				}
				if (balloon.activity.lookupTimer != null) {
					balloon.activity.lookupTimer.cancel();
				}
				
				balloon.activity.finish();;
			}
			
			return true;
			
		} else {
			return false;
		}
	}
}
