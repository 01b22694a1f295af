/*
 * Starts AboutActivity with request code 2, so when it finishes the main menu receives its result
 * under that code.
 */
package gov.hk.ogcio.tellme1823;

import android.content.Intent;
import android.view.View;

/*
 *
 * Open about app listener.
 *
 */
class OpenAboutClickListener implements View.OnClickListener
{
	final MainMenuActivity activity;

	OpenAboutClickListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		Intent intent = new Intent(activity, AboutActivity.class);
		activity.startActivityForResult(intent, 2);
	}
}
