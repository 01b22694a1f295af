package gov.hk.ogcio.tellme1823;

import android.view.View;

class FocusLostRefreshListener implements View.OnFocusChangeListener {

	final MainFormActivity activity;

	FocusLostRefreshListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			final boolean clear = true;
			activity.validatePhone(
					clear);

		}
	}
}
