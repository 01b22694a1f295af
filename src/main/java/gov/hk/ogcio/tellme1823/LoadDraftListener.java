package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

/*
 *
 * Load saved draft.
 *
 */
class LoadDraftListener implements DialogInterface.OnClickListener
{
	final MainMenuActivity activity;

	LoadDraftListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

    public void onClick(DialogInterface dialogInterface, int id)
    {
		FormData formData = AppUtils.loadFormState(activity, "savedForm.bin");
		if (formData != null) {
			AppUtils.loadLanguagePreference(activity);
			String startMsg = activity.getResources().getString(R.string.msg_draft_loaded_fmt, activity.draftFromType, activity.draftModifiedTime);
			// The draft is copied to the temporary slot, so edits do not overwrite the saved file
			// until the user saves. An empty or missing savedValue is passed as null.
			AppUtils.saveFormState(activity, formData, "tempForm.bin");
			activity.startEntryForm((formData!=null && formData.savedValue!=null && (formData.savedValue.length()>0)?formData.savedValue:null), startMsg);
		}
   }
}
