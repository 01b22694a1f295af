package gov.hk.ogcio.tellme1823;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The second link (strSecondLinkText) of the submit confirmation text: opens the 1823 online page in the browser.
 */
class SecondLinkSpan extends ClickableSpan {

    private final MainFormActivity activity;

    SecondLinkSpan(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The URL is read from the string resource on each click, so it follows the current
        // resource configuration.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.pref_visit_1823_online_url))));
    }
}
