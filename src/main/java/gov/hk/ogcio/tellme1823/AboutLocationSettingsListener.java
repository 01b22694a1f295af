/*
 * Dialog click handler for the About screen that opens the device location settings and then
 * removes dialog 103 so it is rebuilt next time.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class AboutLocationSettingsListener implements DialogInterface.OnClickListener {

    private final AboutActivity activity;

    AboutLocationSettingsListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openLocationSettings();
        activity.removeDialog(103);
    }
}
