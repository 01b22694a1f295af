// Stand-in for com.google.android.maps.OverlayItem of the Google Maps v1 add-on (not served by any registry).
package com.google.android.maps;

public class OverlayItem {
	public OverlayItem(GeoPoint point, String title, String snippet) {
	}
}
