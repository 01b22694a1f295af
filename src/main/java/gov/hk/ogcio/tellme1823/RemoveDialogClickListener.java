/*
 * Dialog button handler that removes the activity's managed dialog with id 901, so a later
 * showDialog for that id builds the dialog afresh.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class RemoveDialogClickListener implements DialogInterface.OnClickListener {
    final EntryFormActivity activity;

    RemoveDialogClickListener(final EntryFormActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(901);
    }
}
