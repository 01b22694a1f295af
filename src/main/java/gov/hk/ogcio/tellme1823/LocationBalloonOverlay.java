package gov.hk.ogcio.tellme1823;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

/**
 * Class to display a balloon on the map for requiring the user to decide if place a balloon at present location or a user-defined location
 */
class LocationBalloonOverlay extends MyLocationOverlay implements GestureDetector.OnGestureListener {

	//New custom location balloon
    private BalloonOverlayView balloon;
    private View balloonLayout;
    private MapView mapView;
    private Context context;
	ShowMapActivity activity;

	LocationBalloonOverlay(Context context, MapView mapView, ShowMapActivity activity) {
		super(context, mapView);
		this.context = context;
		this.mapView = mapView;
		this.activity = activity;
	}

    /**
     * Clears markerPlaced even when no balloon exists, but clears pendingPoint only when one does.
     */
    final void hideBalloon() {
    	activity.markerPlaced = false;
		if (balloon != null) {
			balloon.setVisibility(View.GONE);
			activity.pendingPoint = null;
		}
	}


	/**
	 * Show the balloon to the user with customizable option for the message
	 * sourceFlag:	Set to false to build the text according to your current location.
	 * 				Set to true to build the text according to user-defined marker and the marker must be placed before running this function.
	 */
	public void showBalloon(boolean sourceFlag) {
		boolean create = false;
		GeoPoint point = null;
		String title = null;
		String snippet = null;
		
		// The balloon view is created lazily once and reused; create records whether it must be
		// added to the map.
		if (balloon == null) {
			create = true;
			balloon = new BalloonOverlayView(mapView.getContext(), 0);
			balloonLayout = balloon.findViewById(R.id.balloon_inner_layout);
		}
		balloon.setVisibility(View.GONE);
		
		// In the true case pendingPoint must be non-null; otherwise getLastFix must be non-null.
		if (sourceFlag) {
			
			// Get address according to the user-defined marker
			title = AppUtils.getAddressFromLocation(context,
										activity.pendingPoint.getLatitudeE6() / 1E6,
										activity.pendingPoint.getLongitudeE6() / 1E6,
										true, false);
			
			// Fill in few instructions to be done by the user
			if (!activity.readOnly)
				snippet = context.getResources().getString(R.string.msg_click_to_select_user_loc);

			point = activity.pendingPoint;
		} else {
			// Get address according to the your current location
			title = AppUtils.getAddressFromLocation(context, this.getLastFix().getLatitude(), this.getLastFix().getLongitude(), true, false);
			snippet = context.getResources().getString(R.string.msg_click_to_select_my_loc_fmt, this.getLastFix().getAccuracy());
			point = this.getMyLocation();
		}
		balloon.setData(new OverlayItem(null, title, snippet));
	    MapView.LayoutParams params = new MapView.LayoutParams(
	    		ViewGroup.LayoutParams.WRAP_CONTENT,
	    		ViewGroup.LayoutParams.WRAP_CONTENT,
	    		point,
	    		MapView.LayoutParams.BOTTOM_CENTER);
	    // MODE_MAP anchors the balloon to the geographic point so it moves with the map.
	    params.mode = MapView.LayoutParams.MODE_MAP;
		
	    // Consume the touch event on the balloon and therefore event will not go to underlying map layer
	    balloonLayout.setOnTouchListener(new BalloonTouchListener(this));

	    balloon.setVisibility(View.VISIBLE);
		activity.markerPlaced = true;

		// Added once; later calls only update the layout parameters.
		if (create) {
			mapView.addView(balloon, params);
		} else {
			balloon.setLayoutParams(params);
		}
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}


	/**
	 * A long press places the pending marker at the touched pixel's map point.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		Projection proj = mapView.getProjection();
		int x = (int)e.getX();
        int y = (int)e.getY();
        // Set the pending custom marker as the touched position and show the balloon for user decision
		activity.pendingPoint = proj.fromPixels(x, y);
        showBalloon(true);
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}


	@Override
	public void onShowPress(MotionEvent e) {

	}


	/**
	 * A tap while the balloon is visible hides it and consumes the event.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
        if (balloon != null && balloon.getVisibility() != View.GONE) {
        	hideBalloon();
        	return true;
        }
        return false;
	}
}
