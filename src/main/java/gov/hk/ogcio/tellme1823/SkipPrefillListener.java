/*
 * Skip button of dialog 114 that calls openAckIfReady and removes the dialog without saving any
 * prefill.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class SkipPrefillListener implements DialogInterface.OnClickListener {

    private final MainFormActivity activity;

    SkipPrefillListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openAckIfReady();
        activity.removeDialog(114);
    }
}
