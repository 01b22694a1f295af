/*
 * Continue button that leaves dataPrivacy unchanged, removes dialog 108 and shows dialog 109, as
 * the accept and decline handlers do.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class SubmitContinueListener implements DialogInterface.OnClickListener {

    private final MainFormActivity activity;

    SubmitContinueListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(108);
        activity.showDialog(109);
    }
}
