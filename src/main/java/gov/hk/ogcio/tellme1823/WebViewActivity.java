/*
 * Shows a web page, or inline HTML when the is_local extra is set, with an action button whose
 * text or visibility depends on the btn_action code. Code 1 labels the button "proceed" and codes
 * 2 and 3 hide it; any other code labels it "quit". Back handling also follows the code: 2
 * navigates within the page history before leaving, and 3 finishes the activity. Page loading is
 * reported through a WebProgressChromeClient and a WebPageClient.
 */
package gov.hk.ogcio.tellme1823;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

public class WebViewActivity extends Activity {
	private WebView webView;
	int buttonAction;
	/**
	 * Public so other code can update it; this class only reads it in onBackPressed.
	 */
	public int pageLoadCount=0;

	@Override
	public void onBackPressed() {
		// Walks back through the page history and leaves only when there is no earlier page.
		if(this.buttonAction==2){
			if(webView.canGoBack())
				webView.goBack();
			else
				super.onBackPressed();
		}

		// Action 3 always finishes the activity; once pageLoadCount is above 1, it also opens the
		// main menu marked as having passed the service check.
		if(this.buttonAction==3) {
			Log.d("TSG","    "+pageLoadCount);
			finish();
			
			if(pageLoadCount>1){
				Log.d("????","????????");
				this.finish();
				Intent intent = new Intent(this, MainMenuActivity.class);
				intent.putExtra("SERVICE_CHECK_COMPLETED_STATE_KEY", true);
				this.startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.loadLanguagePreference(this);
		Intent intent = getIntent();
		// Holds either a URL or, when is_local is true, the HTML text itself.
		String url = intent.getStringExtra("gov.hk.ogcio.tellme1823.extra.url");
		boolean isLocal = intent.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.is_local", false);
		buttonAction = intent.getIntExtra("gov.hk.ogcio.tellme1823.extra.btn_action", 0);
		Resources resources = this.getResources();

		// Must be requested before setContentView, or Android rejects the window feature.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.view_webview);
		setTitle(resources.getString(R.string.app_name));

		Button btn = (Button) this.findViewById(R.id.btn_action);

		switch(buttonAction) {
			case 1:
				btn.setText(R.string.btn_action_text_proceed);
				break;
			case 2:
			case 3:
				btn.setVisibility(View.GONE);
				break;
			default:
				btn.setText(R.string.btn_action_text_quit);
				break;
		}
		
		btn.setOnClickListener(new WebViewCloseClickListener(this));
		webView = (WebView)this.findViewById(R.id.wv_info);

		WebSettings wvs=webView.getSettings();

		wvs.setJavaScriptEnabled(true);
		wvs.setBuiltInZoomControls(true);
		
		// Clears the cache, including files on disk, so each opening fetches fresh content.
		webView.clearCache(true);
		webView.setWebChromeClient(new WebProgressChromeClient(this));
		webView.setWebViewClient(new WebPageClient(this));
		
		if (! isLocal)
			webView.loadUrl(url);
		else
			webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
	}
}
