/*
 * Opens the URL held in the pref_visit_1823_online_url string resource with an ACTION_VIEW intent,
 * so whichever app handles that URL shows it.
 */
package gov.hk.ogcio.tellme1823;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/*
 *
 * Open 1823 website listener.
 *
 */
class OpenWebsiteClickListener implements View.OnClickListener
{
	final MainMenuActivity activity;

	OpenWebsiteClickListener(MainMenuActivity activity) {
		this.activity = activity;
	}

    public void onClick(View v)
    {
		String url = activity.getResources().getString(R.string.pref_visit_1823_online_url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
    }
}
