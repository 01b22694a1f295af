/*
 * Feeds the WebView's load progress to the window's FEATURE_PROGRESS bar by scaling the
 * percentage, so 45 becomes 4500; the bar shows only if the window requested that feature.
 */
package gov.hk.ogcio.tellme1823;

import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebProgressChromeClient extends WebChromeClient {
	final WebViewActivity webActivity;

	WebProgressChromeClient(WebViewActivity activity) {
		super();
		this.webActivity = activity;
	}

	public void onProgressChanged(WebView view, int progress) {
		// The progress goes from 0 to 100; the window expects 0 to 10000.
		webActivity.getWindow().setFeatureInt(
			Window.FEATURE_PROGRESS, progress * 100);
	}
}
