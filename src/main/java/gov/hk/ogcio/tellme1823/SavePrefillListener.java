/*
 * Save button of dialog 114 that calls saveContactPrefill, then openAckIfReady, and removes the
 * dialog; the skip handler does the same without saving.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class SavePrefillListener implements DialogInterface.OnClickListener {

    private final MainFormActivity activity;

    SavePrefillListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveContactPrefill();
        activity.openAckIfReady();
        activity.removeDialog(114);
    }
}
