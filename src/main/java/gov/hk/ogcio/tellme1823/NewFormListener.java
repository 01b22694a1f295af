/*
 * Stops any recording, then starts a new form. If a saved draft loads from "savedForm.bin", dialog
 * 116 is shown instead; otherwise both stored form files are deleted and the follow-up form opens.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;

class NewFormListener implements View.OnClickListener {

	final MainFormActivity activity;

	NewFormListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(View v) {
		activity.stopVoiceRecording();
		FormData formData = AppUtils.loadFormState(activity,
				"savedForm.bin");
		if (formData != null) {
			activity.showDialog(116);
		} else {
			AppUtils.deleteStoredFile(activity,
					"savedForm.bin");
			AppUtils.deleteStoredFile(activity,
					"tempForm.bin");
			activity.openFollowupForm();
		}
	}
}
