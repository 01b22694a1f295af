package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

/**
 * Opens the acknowledgement if ready, then removes dialog 114.
 */
class ResetAndCloseListener implements DialogInterface.OnClickListener {

    private final MainFormActivity activity;

    ResetAndCloseListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openAckIfReady();
        activity.removeDialog(114);
    }
}
