/*
 * Dialog button handler that passes the owner's marketUrl to the owner's openUrl.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class ListAnotherAppListener implements DialogInterface.OnClickListener {
    final ServiceCheckListActivity owner;

    ListAnotherAppListener(final ServiceCheckListActivity owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.openUrl(owner.marketUrl);
    }
}
