/*
 * Button handler for the width-limit alert that does nothing on click; the alert dialog closes
 * itself when its button is pressed.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {

	final WidthLimitWatcher watcher;

	NegativeClickListener(WidthLimitWatcher widthLimitWatcher) {
		watcher = widthLimitWatcher;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
