/*
 * Keeps OverlayItems in a raw list and calls the inherited populate after each add and after a
 * clear.
 */
package gov.hk.ogcio.tellme1823;

import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import maps.overlay.base.BaseItemizedOverlay;

class MarkerOverlay extends BaseItemizedOverlay {
	private ArrayList items = new ArrayList();
	
	public void clearItems() {
		items.clear();
		populate();
	}
	
	public void addItem(OverlayItem item) {
		items.add(item);
		populate();
	}
}
