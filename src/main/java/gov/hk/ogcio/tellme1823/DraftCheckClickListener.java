/*
 * On a new-submission click, offers the saved draft if one exists and otherwise opens a blank
 * entry form. Before showing dialog 2, it stores the draft file's modified time and a label for
 * the draft's type on the activity for that dialog to use.
 */
package gov.hk.ogcio.tellme1823;

import android.content.res.Resources;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 *
 * Check saved draft after click on new submission.
 *
 */
class DraftCheckClickListener implements View.OnClickListener
{
	final MainMenuActivity activity;

	DraftCheckClickListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		// Loaded first so that the date format and labels come from the chosen language.
		AppUtils.loadLanguagePreference(activity);
		FormData formData = AppUtils.loadFormState(activity, "savedForm.bin");
		if (formData!=null) {
			Resources res = activity.getResources();
			File file = activity.getFileStreamPath("savedForm.bin");
			SimpleDateFormat format = new SimpleDateFormat(res.getString(R.string.draft_save_time_fmt));
			Date date = new Date(file.lastModified());
			activity.draftModifiedTime = format.format(date);
			String[] values = res.getStringArray(R.array.type_code_array);
			String[] labels = res.getStringArray(R.array.type_entries);
			int index;
	    	// type_code_array and type_entries are read as parallel arrays. Example: codes
	    	// {"A","B"} with savedValue "B" give index 1 and labels[1] in lower case. No match,
	    	// including a null savedValue, leaves index equal to the length and keeps labels[0]
	    	// with its case unchanged.
	    	for (index=0; index<values.length; index++) {
	    		if (values[index].equals(formData.savedValue)) {
	    			break;
	    		}
	    	}
	    	activity.draftFromType = labels[0];
	    	if (index < values.length) {
	    		activity.draftFromType = labels[index].toLowerCase();
	    	}
			activity.showDialog(2);
		} else {
			activity.startEntryForm(null, null);
		}
	}
}
