/*
 * Starts form submission unless voiceMode is 1; in that case a toast reports that recording is in
 * progress and nothing is sent. The language preference is loaded first so the toast text follows
 * it.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;
import android.widget.Toast;

class SendFormListener implements View.OnClickListener {

	final MainFormActivity activity;

	SendFormListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(View v) {
		AppUtils.loadLanguagePreference(activity);
		if (activity.voiceMode == 1) {
			Toast.makeText(
					activity.getApplicationContext(),
					activity.getResources().getString(
							R.string.msg_voice_details_recording_in_progress),
					Toast.LENGTH_LONG).show();
			return;
		}
		activity.startSubmitForm();

	}

}
