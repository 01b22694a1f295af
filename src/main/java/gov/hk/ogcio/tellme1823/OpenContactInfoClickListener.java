/*
 * Starts ContactInfoActivity with request code 6010, so the main menu can tell its result apart
 * from those of the other screens it launches.
 */
package gov.hk.ogcio.tellme1823;

import android.content.Intent;
import android.view.View;

/*
 *
 * Open contact info listener.
 *
 */
class OpenContactInfoClickListener implements View.OnClickListener
{
	final MainMenuActivity activity;

	OpenContactInfoClickListener(MainMenuActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v)
	{
		Intent intent = new Intent(activity, ContactInfoActivity.class);
		activity.startActivityForResult(intent, 6010);
	}
}
