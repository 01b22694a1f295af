/*
 * Opens the contact-time list, passing the current selection and the read-only flag, and starts it
 * for a result under request code 8, which comes back to the activity when the list closes.
 */
package gov.hk.ogcio.tellme1823;

import android.content.Intent;
import android.view.View;

class OpenContactTimeListener implements View.OnClickListener {

	final MainFormActivity activity;

	OpenContactTimeListener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity,
				ContactTimeListActivity.class);
		intent.putExtra("gov.hk.ogcio.tellme1823.extra.contact_time_selected", activity.contactTime);
		intent.putExtra("gov.hk.ogcio.tellme1823.extra.is_read_only", activity.readOnly);
		activity.startActivityForResult(intent, 8);
	}
}
