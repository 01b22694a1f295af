// Stand-in for maps.overlay.base.BaseItemizedOverlay, an itemized map overlay library (not served by any registry).
package maps.overlay.base;

import com.google.android.maps.Overlay;

public class BaseItemizedOverlay extends Overlay {
	protected void populate() {
	}
}
