/*
 * Dialog button handler that empties the activity's list of submission errors, whichever button
 * was pressed.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class ClearSubmitErrorsListener implements DialogInterface.OnClickListener {

    private final MainFormActivity activity;

    ClearSubmitErrorsListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.submitErrors.clear();
    }
}
