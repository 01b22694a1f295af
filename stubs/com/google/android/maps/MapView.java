// Stand-in for com.google.android.maps.MapView of the Google Maps v1 add-on (not served by any registry).
package com.google.android.maps;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Null in this stub, unlike the Maps add-on, which returns the map's projection.
	 */
	public Projection getProjection() {
		return null;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public static final int MODE_MAP = 0;
		public int mode;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
		}
	}
}
