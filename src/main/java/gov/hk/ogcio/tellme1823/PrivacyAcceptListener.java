/*
 * Accept button of dialog 108 that sets dataPrivacy to true, removes dialog 108 and shows dialog
 * 109, the same path the decline button takes with false.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class PrivacyAcceptListener implements DialogInterface.OnClickListener {

    private final MainFormActivity activity;

    PrivacyAcceptListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dataPrivacy = true;
        activity.removeDialog(108);
        activity.showDialog(109);
    }
}
