/*
 * Button handler whose one action is to show the activity's managed dialog 118.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;

class Dialog118Listener implements View.OnClickListener {

	final MainFormActivity activity;

	Dialog118Listener(MainFormActivity mainFormActivity) {
		activity = mainFormActivity;
	}

	@Override
	public void onClick(View v) {
		activity.showDialog(118);
	}
}
