package gov.hk.ogcio.tellme1823;

import android.view.View;

class FocusLostListener implements View.OnFocusChangeListener {

	final MainFormActivity activity;

	FocusLostListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			final boolean clear = true;
			activity.validateName(
					clear);
		}
	}
}
