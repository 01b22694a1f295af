/*
 * Dialog button handler that promotes the temporary form to the saved form. If a temp form exists,
 * it is written as savedForm.bin; the temp store is then deleted and the activity returns its
 * result.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class SaveTempFormClickListener implements DialogInterface.OnClickListener {
    final EntryFormActivity activity;

    SaveTempFormClickListener(final EntryFormActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        final FormData tempForm = AppUtils.loadFormState(activity, "tempForm.bin");
        if (tempForm != null) {
            // The stored copy gets savedValue from defaultValue; a missing temp form skips saving
            // but is still deleted and still returns.
            tempForm.savedValue = tempForm.defaultValue;
            AppUtils.loadFormState(activity, "savedForm.bin");
            AppUtils.saveFormState(activity, tempForm, "savedForm.bin");
        }
        AppUtils.deleteStoredFile(activity, "tempForm.bin");
        activity.returnResult();
    }
};
