/*
 * Shows dialog 104 when an editable email field gains focus while still empty, and runs
 * validateEmail(true) each time the field loses focus, whether it is empty or not.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;
import android.widget.EditText;

class EmailFocusListener implements View.OnFocusChangeListener {

	final MainFormActivity activity;

	EmailFocusListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (!activity.readOnly && ((EditText) v).getText().length() == 0) {
				activity.showDialog(104);
			}
		} else {
			activity.validateEmail(
					true);
		}
	}
}
