// Stand-in for com.readystatesoftware.mapviewballoons.BalloonOverlayView, the map balloon view library (not served by any registry).
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.maps.OverlayItem;

public class BalloonOverlayView extends FrameLayout {
	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
	}

	public void setData(OverlayItem item) {
	}
}
