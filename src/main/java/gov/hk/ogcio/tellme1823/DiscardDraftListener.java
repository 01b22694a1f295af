/*
 * Deletes both the saved and the temporary form state, together with any file each one references
 * through filePath, and then opens an empty entry form.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

import java.io.File;

/*
 *
 * Discard saved draft and start a new form.
 *
 */
class DiscardDraftListener implements DialogInterface.OnClickListener
{
	final MainMenuActivity activity;

	DiscardDraftListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

    public void onClick(DialogInterface dialogInterface, int id)
    {
    	// The state is loaded before its stored file is deleted, because the referenced file path
    	// is only known from it.
    	FormData formData = AppUtils.loadFormState(activity, "savedForm.bin");
    	if (formData!=null && formData.filePath!=null) {
    		(new File(formData.filePath)).delete();
    	}
    	AppUtils.deleteStoredFile(activity, "savedForm.bin");
    	formData = AppUtils.loadFormState(activity, "tempForm.bin");
    	if (formData!=null && formData.filePath!=null) {
    		(new File(formData.filePath)).delete();
    	}
    	AppUtils.deleteStoredFile(activity, "tempForm.bin");
		activity.startEntryForm(null, null);
    }
}
