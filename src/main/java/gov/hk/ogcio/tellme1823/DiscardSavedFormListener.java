package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

import java.io.File;

/**
 * Discards the saved form and its audio file, then opens the follow-up form.
 */
class DiscardSavedFormListener implements DialogInterface.OnClickListener {

    private final MainFormActivity activity;

    DiscardSavedFormListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The saved form is loaded first, because its audio path is only known from that data.
        FormData savedForm = AppUtils.loadFormState(activity,
                "savedForm.bin");
        if (savedForm != null && savedForm.filePath != null) {
            File answerAudio = new File(savedForm.filePath);
            // The result of delete is ignored; a leftover file does not stop the discard.
            answerAudio.delete();
        }
        // Does not matter that much whether that fails
        AppUtils.deleteStoredFile(activity, "savedForm.bin");
        // The temp form is removed as well, so neither stored form can be resumed afterwards.
        AppUtils.deleteStoredFile(activity, "tempForm.bin");
        activity.openFollowupForm();
    }
}
