package gov.hk.ogcio.tellme1823;

import android.view.MotionEvent;
import android.view.View;

/**
 * Always returns true so touches on the balloon never reach the map below.
 */
class BalloonTouchListener implements View.OnTouchListener {

	final LocationBalloonOverlay balloon;
	BalloonTouchListener(LocationBalloonOverlay balloon) {
		this.balloon = balloon;
	}

		// Consume the touch so it does not reach the map underneath
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
}
