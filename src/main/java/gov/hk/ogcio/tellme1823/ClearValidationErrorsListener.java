/*
 * Empties the activity's validationErrors collection when the dialog button is clicked; the
 * collection is cleared in place, not replaced.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class ClearValidationErrorsListener implements DialogInterface.OnClickListener {

	final MainFormActivity activity;

	ClearValidationErrorsListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(DialogInterface dlg, int item) {
		activity.validationErrors.clear();
	}
}
