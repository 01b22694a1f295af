/*
 * When location dialog 113 is cancelled, for example with the back key, frees the photo location
 * and address lists and removes the dialog.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class LocationDialogCancelListener implements DialogInterface.OnCancelListener {

    private final MainFormActivity activity;

    LocationDialogCancelListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Free resources
        activity.photoInfos = null;
        activity.photoAddresses = null;
        activity.removeDialog(113);
    }
}
