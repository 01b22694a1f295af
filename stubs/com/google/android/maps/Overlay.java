// Stand-in for com.google.android.maps.Overlay of the Google Maps v1 add-on (not served by any registry).
package com.google.android.maps;

public abstract class Overlay {
}
