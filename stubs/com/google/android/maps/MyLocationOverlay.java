// Stand-in for com.google.android.maps.MyLocationOverlay of the Google Maps v1 add-on (not served by any registry).
package com.google.android.maps;

import android.content.Context;
import android.location.Location;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public Location getLastFix() {
		return null;
	}

	public GeoPoint getMyLocation() {
		return null;
	}
}
