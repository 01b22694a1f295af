package gov.hk.ogcio.tellme1823;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The "OPS003" link of the submit confirmation text: opens the privacy page in the browser.
 */
class FirstLinkSpan extends ClickableSpan {

    private final MainFormActivity activity;

    FirstLinkSpan(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The URL is read from resources at click time; startActivity throws if no app can view
        // it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.pref_privacy_url))));
    }
}
