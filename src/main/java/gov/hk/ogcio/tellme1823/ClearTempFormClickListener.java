/*
 * Dialog button handler that throws away the temporary form: it may delete the file the temp form
 * points to, then removes the stored temp form and returns the activity's result.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

import java.io.File;

class ClearTempFormClickListener implements DialogInterface.OnClickListener {
    final EntryFormActivity activity;

    ClearTempFormClickListener(final EntryFormActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        final FormData tempForm = AppUtils.loadFormState(activity, "tempForm.bin");
        final FormData savedForm = AppUtils.loadFormState(activity, "savedForm.bin");
        // The file is kept only when the saved form names the same path, since the saved form
        // still uses it; with no saved form, or a saved form without a path, it is deleted.
        if ((tempForm != null) && (tempForm.filePath != null)) {
            if (savedForm == null) {
                new File(tempForm.filePath).delete();
            } else if (savedForm.filePath == null) {
                new File(tempForm.filePath).delete();
            } else if (!savedForm.filePath.equals(tempForm.filePath)) {
                new File(tempForm.filePath).delete();
            }
        }
        AppUtils.deleteStoredFile(activity, "tempForm.bin");
        activity.returnResult();
    }
};
