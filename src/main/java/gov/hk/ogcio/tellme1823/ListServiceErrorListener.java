/*
 * Dialog button handler that clears the owner's dialog-running flag and then calls the owner's
 * onContentReady; ListNotSupportedListener calls onExit at that point instead.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class ListServiceErrorListener implements DialogInterface.OnClickListener {
    final ServiceCheckListActivity owner;

    ListServiceErrorListener(final ServiceCheckListActivity owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.turnOffDialogRunningFlag();
        owner.onContentReady();
    }
}
