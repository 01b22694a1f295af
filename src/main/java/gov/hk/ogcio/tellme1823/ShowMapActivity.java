/*
 * A MapView-based screen that shows the user's chosen point as a marker and reports it back as a
 * result. onCreate builds the map and an empty marker overlay. refreshUserOverlay rebuilds the
 * marker from userPoint with a looked-up address. returnResult sends that point in microdegrees.
 * Fields hold the pending point, selected point, a toast, a timeout timer and three runnables for
 * balloon display and centring.
 */
package gov.hk.ogcio.tellme1823;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public class ShowMapActivity extends MapActivity
{
	private MapView mapView;
	MapController mapController;	
	// Read only mode on showing existing 
	boolean readOnly;
	private boolean locationLoaded = false;
	
	LocationBalloonOverlay locationListener = null;
	boolean markerPlaced = false;
	GeoPoint pendingPoint = null;
	
	private MarkerOverlay userOverlay = null;
	
	GeoPoint userPoint = null;
	GeoPoint selectedPoint = null;
	Toast toast = null;
	
	CountDownTimer timeoutTimer = null;
	
	private Runnable showPendingBalloonTask = new MapShowBalloonRunnable(this);
	Runnable showMyLocationBalloonTask = new MapShowMyLocationBalloonRunnable(this);
	private Runnable centerOnMyLocationTask = new MapCenterRunnable(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mapView = new MapView(this);
		userOverlay = new MarkerOverlay();
		setContentView(mapView);
	}
	
	@Override
    protected boolean isRouteDisplayed() 
	{
        // Does not process the routing now.
        return false;
    }
	
	final void refreshUserOverlay()
	{		
		// Remove marker
		mapView.getOverlays().remove(userOverlay);
		OverlayItem userAddress = null;
		// The tap-to-remove prompt appears only in editable mode. In read-only mode the item has
		// no snippet.
		String locPromptString = !readOnly ? 
				this.getResources().getString(R.string.msg_click_to_remove_user_loc) : null;
		
		if (userPoint != null)
		{
			double lat = userPoint.getLatitudeE6() / 1E6;
			double lng = userPoint.getLongitudeE6() / 1E6;			
			String address = AppUtils.getAddressFromLocation(this, lat, lng, true, false);
			userAddress = new OverlayItem(userPoint, address, locPromptString); 
		}
					
		if (userAddress != null)
		{
			userOverlay.clearItems();
			userOverlay.addItem(userAddress);			
			mapView.getOverlays().add(userOverlay);
			mapView.invalidate();
		}
	}
	
	final void returnResult()
	{
		if (userPoint != null)
		{
			Intent output = new Intent();
			// The extras are integers in microdegrees. When there is no point, the result is still
			// RESULT_OK but carries no extras.
			output.putExtra("gov.hk.ogcio.tellme1823.extra.latitude_e6", userPoint.getLatitudeE6());
			output.putExtra("gov.hk.ogcio.tellme1823.extra.longitude_e6", userPoint.getLongitudeE6());
			setResult(RESULT_OK, output);
		}
		else 
			setResult(RESULT_OK);
	}
}
