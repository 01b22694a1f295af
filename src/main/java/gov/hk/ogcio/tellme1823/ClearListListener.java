/*
 * Dialog button handler that empties the activity's list of validation errors, whichever button
 * was pressed.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class ClearListListener implements DialogInterface.OnClickListener {

    private final MainFormActivity activity;

    ClearListListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.validationErrors.clear();
    }
}
