// Stand-in for a.b.a.b, the map balloon view library (not served by any registry).
package a.b.a;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.maps.OverlayItem;

public class b extends FrameLayout {
	public b(Context context, int balloonBottomOffset) {
		super(context);
	}

	public void setData(OverlayItem item) {
	}
}
