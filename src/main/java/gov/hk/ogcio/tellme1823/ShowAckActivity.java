/*
 * Displays acknowledgement HTML passed in an extra inside a WebView. On first creation only, it
 * also clears the saved form state. The file path recorded in the saved form is deleted unless it
 * equals the voice_details extra, and then both stored form files are removed.
 */
package gov.hk.ogcio.tellme1823;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

public class ShowAckActivity extends Activity 
{
	private WebView webView;
	
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		AppUtils.loadLanguagePreference(this);
		
		Intent i = getIntent();
		String ackHtml = i.getStringExtra("gov.hk.ogcio.tellme1823.extra.ack_html");
		
		String fileToDel = i.getStringExtra("gov.hk.ogcio.tellme1823.extra.voice_details");
		
		// A null saved state means a fresh launch. Skipping the cleanup after recreation means the
		// files are deleted only once.
		if (savedInstanceState == null)
		{
			FormData data = AppUtils.loadFormState(this, "savedForm.bin");
			if (data != null)
			{
				String pathToDel = data.filePath;
				if (pathToDel != null && !pathToDel.equals(fileToDel))
				{
					File toDel = new File(pathToDel);
					toDel.delete();
				}
			}
			
			AppUtils.deleteStoredFile(this, "savedForm.bin");
			AppUtils.deleteStoredFile(this, "tempForm.bin");
		}		
		
		// Retrieve resources
		Resources res = this.getResources();
		
		// Init activity
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.view_acknowledgement);
		setTitle(res.getString(R.string.show_ack_act_name));
		webView = (WebView) findViewById(R.id.wv_ack);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
	    webView.clearCache(true);
		webView.setWebViewClient(new AckWebViewClient(this));
		// The HTML string is loaded directly with a null base URL, so nothing is fetched to obtain
		// the page itself.
		webView.loadDataWithBaseURL(null, ackHtml, "text/html", "UTF-8", null);
	}
}
