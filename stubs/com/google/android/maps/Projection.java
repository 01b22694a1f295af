// Stand-in for com.google.android.maps.Projection of the Google Maps v1 add-on (not served by any registry).
package com.google.android.maps;

public interface Projection {
	GeoPoint fromPixels(int x, int y);
}
