/*
 * Focus listener that runs validateDetails(true) each time the watched view loses focus; gaining
 * focus triggers nothing.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;

class ValidateOnFocusLostListener implements View.OnFocusChangeListener {

    private final MainFormActivity activity;

    ValidateOnFocusLostListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean gainFocus) {
        if (!gainFocus) {
            activity.validateDetails(true);
        }
    }
}
