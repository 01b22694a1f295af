/*
 * Calls validatePhone(true) when the phone field loses focus, so the check runs once focus leaves
 * the field; gaining focus does nothing.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;

class PhoneFocusListener implements View.OnFocusChangeListener {

	final MainFormActivity activity;

	PhoneFocusListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			activity.validatePhone(
					true);

		}
	}
}
