/*
 * Receives location callbacks on behalf of a BaseActivity and passes each new fix to its
 * updateBestLocation. When the activity's debugLocation flag is set, every callback also shows a
 * short toast naming the provider and the event; otherwise provider and status changes have no
 * effect.
 */
package gov.hk.ogcio.tellme1823;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

class LocationUpdateListener implements LocationListener {
	final BaseActivity locationActivity;
	
	LocationUpdateListener(BaseActivity activity) {
		super();
		this.locationActivity = activity;
	}

	public void onLocationChanged(Location location) {
		if (locationActivity.debugLocation) {
			Toast.makeText(locationActivity.getApplicationContext(), 
				location.getProvider() + " updated", 
						Toast.LENGTH_SHORT).show();				
		}
		
		// The fix is forwarded whether or not debugging is on.
		locationActivity.updateBestLocation(location);
	}

	public void onProviderDisabled(String provider) {
		if (locationActivity.debugLocation) {
			Toast.makeText(locationActivity.getApplicationContext(), 
					provider + " disabled", 
							Toast.LENGTH_SHORT).show();				
		}
	}

	public void onProviderEnabled(String provider) {
		if (locationActivity.debugLocation) {
			Toast.makeText(locationActivity.getApplicationContext(), 
					provider + " enabled", 
							Toast.LENGTH_SHORT).show();				
		}
	}

	/**
	 * status is the raw LocationProvider constant, for example 2 for AVAILABLE and 0 for
	 * OUT_OF_SERVICE, shown as a number.
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (locationActivity.debugLocation) {
			Toast.makeText(locationActivity.getApplicationContext(), 
					provider + " status=" + status, Toast.LENGTH_SHORT).show();				
		}
	}
}
