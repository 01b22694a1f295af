/*
 * Dialog button handler that calls the owner's openAppMarket and leaves the dialog-running flag
 * untouched.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class ListUpdateNowListener implements DialogInterface.OnClickListener {
    final ServiceCheckListActivity owner;

    ListUpdateNowListener(ServiceCheckListActivity owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.openAppMarket();
    }
}
