/*
 * Runs validateName(true) each time the name field loses focus; gaining focus does nothing.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;

class NameFocusListener implements View.OnFocusChangeListener {

	final MainFormActivity activity;

	NameFocusListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			activity.validateName(
					true);
		}
	}
}
