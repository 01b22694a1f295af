/*
 * Dialog button handler that removes dialog 115 from the activity, so a later showDialog(115)
 * builds it anew.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class CloseDialog115Listener implements DialogInterface.OnClickListener {

    private final MainFormActivity activity;

    CloseDialog115Listener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(115);
    }
}
