/*
 * Sends every link clicked in the acknowledgement page's WebView to a new WebViewActivity instead
 * of loading it in place. One fixed URL is replaced by the survey URL from string resources first,
 * and load errors show as a short toast.
 */
package gov.hk.ogcio.tellme1823;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class AckWebViewClient extends WebViewClient {

	final ShowAckActivity activity;

	AckWebViewClient(ShowAckActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onReceivedError(
		final WebView view,
		final int errorCode,
		final String description,
		final String failingUrl ) {
			Toast.makeText(activity.getApplicationContext(), description, Toast.LENGTH_SHORT).show();
    }

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // compareTo returning zero is an exact, case-sensitive match, so any other form of the
        // same link passes through unchanged.
        if (url.compareTo("http://www.gov.hk/") == 0) {
        	url = activity.getBaseContext().getResources().getString(R.string.pref_survey_url);
        }
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.url", url);
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.btn_action", 3);
        
        activity.startActivity(intent);
        // Returning true stops the WebView from loading the URL itself, so this page stays as it
        // is.
        return true;
    }
}
