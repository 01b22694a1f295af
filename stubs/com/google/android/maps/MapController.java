// Stand-in for com.google.android.maps.MapController of the Google Maps v1 add-on (not served by any registry).
package com.google.android.maps;

public class MapController {
	/**
	 * Does nothing and never runs the runnable, unlike Maps v1, which animates and then runs it.
	 */
	public void animateTo(GeoPoint point, Runnable message) {
	}
}
