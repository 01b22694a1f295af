/*
 * Saves the form as the draft "savedForm.bin" and shows dialog 115. Before saving, it deletes the
 * previous draft's audio file unless that file is the clip now in voiceFilePath, so the current
 * clip survives.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;

import java.io.File;

class SaveDraftListener implements View.OnClickListener {

	final MainFormActivity activity;

	SaveDraftListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(View v) {
		FormData formData = AppUtils.loadFormState(activity,
				"savedForm.bin");
		if (formData != null && formData.filePath != null) {
			if (!formData.filePath.equals(activity.voiceFilePath)) {
				new File(formData.filePath).delete();
			}
		}
		activity.saveDraftForm(true,
				"savedForm.bin");
		activity.showDialog(115);
	}
}
