/*
 * Decline button of dialog 108 that sets dataPrivacy to false, yet still removes dialog 108 and
 * goes on to dialog 109, just like accept.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class PrivacyDeclineListener implements DialogInterface.OnClickListener {

    private final MainFormActivity activity;

    PrivacyDeclineListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dataPrivacy = false;
        activity.removeDialog(108);
        activity.showDialog(109);
    }
}
