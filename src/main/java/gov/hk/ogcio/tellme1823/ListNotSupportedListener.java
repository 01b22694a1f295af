/*
 * Dialog button handler that clears the owner's dialog-running flag before calling its onExit, so
 * the flag is already off when the exit path runs.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class ListNotSupportedListener implements DialogInterface.OnClickListener {
    final ServiceCheckListActivity owner;

    ListNotSupportedListener(final ServiceCheckListActivity owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.turnOffDialogRunningFlag();
        owner.onExit();
    }
}
