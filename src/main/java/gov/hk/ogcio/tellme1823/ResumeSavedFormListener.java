/*
 * Loads savedForm.bin and opens the draft menu only when a saved form could be read; if loading
 * returns null, the click does nothing.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class ResumeSavedFormListener implements DialogInterface.OnClickListener {

    private final MainFormActivity activity;

    ResumeSavedFormListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FormData savedForm = AppUtils.loadFormState(activity,
                "savedForm.bin");
        if (savedForm != null) {
            activity.openDraftMenu();
        }
    }
}
