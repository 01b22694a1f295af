/*
 * Close-button handler that finishes the WebViewActivity it was built with.
 */
package gov.hk.ogcio.tellme1823;

import android.view.View;

class WebViewCloseClickListener implements View.OnClickListener {
	final WebViewActivity webActivity;
	
	WebViewCloseClickListener(WebViewActivity activity) {
		super();
		this.webActivity = activity;
	}

	// Finish this activity.
	public void onClick(View v) {
		webActivity.finish();
	}
}
