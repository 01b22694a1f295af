/*
 * WebViewClient for WebViewActivity that logs finished page loads and counts them while
 * buttonAction is 3, shows load errors as short toasts, and hands mailto: and tel: links to other
 * apps through ACTION_VIEW instead of loading them.
 */
package gov.hk.ogcio.tellme1823;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class WebPageClient extends WebViewClient {
	final WebViewActivity webActivity;

	WebPageClient(WebViewActivity activity) {
		super();
		this.webActivity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.d("TSG", "    " + webActivity.pageLoadCount);
		// pageLoadCount is increased only when buttonAction is 3.
		if (webActivity.buttonAction == 3) {
			webActivity.pageLoadCount++;
		}
	}

	@Override
	public void onReceivedError(WebView view, 
			int errorCode, String description, String failingUrl) {
		Toast.makeText(webActivity.getApplicationContext(), 
			description, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("mailto:") ||
				url.startsWith("tel:")) {
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			webActivity.startActivity(it);
			// Returning true stops the WebView from loading the URL itself; the false below lets
			// every other scheme load in place.
			return true;
		} 
		
		return false;
	}

}
