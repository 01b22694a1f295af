/*
 * Opens the transaction history list with request code 4 and passes the activity's current
 * location-consent flags as extras.
 */
package gov.hk.ogcio.tellme1823;

import android.content.Intent;
import android.view.View;

/*
 *
 * Open history listener.
 *
 */
class OpenHistoryClickListener implements View.OnClickListener {
	final MainMenuActivity activity;

	OpenHistoryClickListener(MainMenuActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v)
	{
		// start transaction history list activity
		Intent intent = new Intent(activity, TxnHistoryListActivity.class);
		// The history screen receives both whether the user was asked about tracking and whether
		// they agreed, as read at the time of the click.
		intent.putExtra("gov.hk.ogcio.tellme1823.extra.asked_for_location_tracking", activity.askedForLocationTracking);
		intent.putExtra("gov.hk.ogcio.tellme1823.extra.agreed_to_track_location", activity.agreedToTrackLocation);
		activity.startActivityForResult(intent, 4);
    }
}
