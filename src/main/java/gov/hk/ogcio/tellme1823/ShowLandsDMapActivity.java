/*
 * Shows a map page from the app's assets in a WebView and exposes a Java bridge to its scripts.
 * onCreate picks one of four asset files from the read-only flag and the platform level. It then
 * takes starting coordinates from saved state or from intent extras, according to the mark mode.
 * Non-zero coordinates are appended as x, y and type query parameters. The activity also builds a
 * location-service prompt, finds the most accurate last-known fix and opens the system location
 * settings. It keeps the WebView's own state across recreation.
 */
package gov.hk.ogcio.tellme1823;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.List;

public class ShowLandsDMapActivity extends Activity 
{
	private WebView webView;
	private boolean markLocation;
	private int markLocMode;
	private boolean readOnly;	
	public int mode = 0;
	
	double latitude= 0.0;
	double longitude = 0.0; 
	double selectedLatitude= 0.0;
	double selectedLongitude = 0.0; 
	
	final Dialog createLocationServiceDialog()
	{
		AppUtils.loadLanguagePreference(this);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(R.string.dlg_check_location_service_upon_showmap_msg);
		// Because the dialog is not cancelable, it closes only through one of its two buttons, not
		// the back key.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(R.string.dlg_check_location_service_upon_showmap_pos, new NoOpClickListener(this));
		dialogBuilder.setNegativeButton(R.string.dlg_check_location_service_upon_showmap_neg, new LandsDMapDialogListener(this));		
		return dialogBuilder.create();
	}
	
	
	/********************************/
	/* 			LOAD MAP   	        */
	/********************************/
	@SuppressLint("SetJavaScriptEnabled")
	private void loadMap(String loadMap,Context context) 
	{
		try
		{
			webView = (WebView)this.findViewById(R.id.wv_info);
			webView.getSettings().setJavaScriptEnabled(true);
			// The bridge is registered under the name "android" before the page loads, so page
			// scripts can reach it from the start.
			webView.addJavascriptInterface(new LandsDMapJsBridge(this), "android");

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
			webView.clearCache(true);
		    Log.d("TEST",loadMap);
			webView.loadUrl(loadMap);
		} 
		catch (Exception e)				
		{
			e.printStackTrace();
		}
	}
	
	 /**
	  * Among enabled providers, returns the fix with the smallest accuracy radius. Providers with
	  * no fix are skipped. For example, a 30 m fix beats a 500 m one. The result is null when no
	  * provider has a fix.
	  */
	 final Location getBestLastKnownLocation()
	 {
		// Retrieve LM service
		 LocationManager locMgr = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		 List<String> providers = locMgr.getProviders(true);
	     Location bestLocation = null;
	        
	     // Iterate all registered providers
	     for (String provider : providers) 
	     {
	    	Location l = locMgr.getLastKnownLocation(provider);
	        if (l == null) 
	        	continue;
	        if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())        	
	            bestLocation = l;
	     }
	        
	        return bestLocation;
	 }
	 
	 final void openLocationSettings()
	 {
		 try
		 {
			 Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			 // Request code 50 starts the system location settings. If no activity can handle it,
			 // the request is ignored.
			 startActivityForResult(intent, 50);
		 }
		 catch(ActivityNotFoundException e)
		 {
		 } 
	 }
	 
	@SuppressLint("JavascriptInterface")
	@Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {
		 super.onCreate(savedInstanceState);
		 String loadMap="";
		 AppUtils.loadLanguagePreference(this);
		 Intent i = getIntent();
		 
		 readOnly = i.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.is_read_only", false);
		 
		 if(readOnly)
		 {
			 loadMap = "file:///android_asset/"+this.getResources().getString(R.string.jsonBMap)+"_history.html";
		 }
		 else
		 {
			 loadMap = "file:///android_asset/"+this.getResources().getString(R.string.jsonBMap)+".html";
		 }
		 // Read-only mode uses the "_history" asset, and edit mode uses the plain one. Above
		 // LOLLIPOP (API 21) the base file is used, and at 21 or below the "_old" variant. For
		 // example, an editable session on API 21 loads the base name plus "_old.html".
		 loadMap = readOnly ? 
					                 (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP?"file:///android_asset/"+this.getResources().getString(R.string.jsonBMap)+"_history.html":
					                      "file:///android_asset/"+this.getResources().getString(R.string.jsonBMap)+"_history_old.html"):
					                 (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP?"file:///android_asset/"+this.getResources().getString(R.string.jsonBMap)+".html":
					                      "file:///android_asset/"+this.getResources().getString(R.string.jsonBMap)+"_old.html");
		 i.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.is_local", false);
		 boolean isLocal = false;
		 
		 Resources res = this.getResources();
		 this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		 setContentView(R.layout.view_landsdmap);
		 setTitle(res.getString(R.string.app_name));
		 
		 markLocation = i.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.is_mark_loc", false);
		 
		 // If mark locations, check if which mode
		 if (markLocation) 
		 {
			 markLocMode = i.getIntExtra("gov.hk.ogcio.tellme1823.extra.mark_loc_mode", 0);
		 }
		 
		 if(isLocal) 
		 {
			Location l = i.getParcelableExtra("gov.hk.ogcio.tellme1823.extra.current_loc_estimate");
			latitude = l.getLatitude();
			longitude = l.getLongitude(); 
		 }
		 
		 // When editable and recreated, saved coordinates override the intent. The marked pair is
		 // read after the selected pair, so it wins when both exist.
		 if (!readOnly && savedInstanceState != null) 
		 {
			 boolean hasSelectedLatitude = savedInstanceState.containsKey("USER_SELECTED_LATITUDE_E6");
			 boolean hasSelectedLongitude = savedInstanceState.containsKey("USER_SELECTED_LONGITUDE_E6");
			 if(hasSelectedLatitude && hasSelectedLongitude)
			 {
				 latitude = savedInstanceState.getInt("USER_SELECTED_LATITUDE_E6");
				 longitude = savedInstanceState.getInt("USER_SELECTED_LONGITUDE_E6");
			 }
			 
			 boolean hasUserLatitude = savedInstanceState.containsKey("USER_MARKED_LATITUDE_E6");
			 boolean hasUserLongitude = savedInstanceState.containsKey("USER_MARKED_LONGITUDE_E6");
			 if(hasUserLatitude && hasUserLongitude)
			 {
				 latitude = savedInstanceState.getInt("USER_MARKED_LATITUDE_E6");
				 longitude = savedInstanceState.getInt("USER_MARKED_LONGITUDE_E6"); 
			 }			 
	     }
		 else
		 {
			 // On a fresh start or in read-only mode, coordinates come from the intent according
			 // to the mode. Mode 1 uses the location estimate if present. Mode 2 reads doubles
			 // that default to 0. Mode 3 reads them only when both extras exist. Any other mode
			 // leaves 0.
			 switch (markLocMode)
			 {
				case 1:
				{
					if (i.hasExtra("gov.hk.ogcio.tellme1823.extra.current_loc_estimate")) 
					{
						Location l = i.getParcelableExtra("gov.hk.ogcio.tellme1823.extra.current_loc_estimate");
						latitude= l.getLatitude();
						longitude = l.getLongitude(); 
					}				
				}
					break;	
				case 2:			
				{
					double lat = i.getDoubleExtra("gov.hk.ogcio.tellme1823.extra.latitude_e6", 0);
					double lon = i.getDoubleExtra("gov.hk.ogcio.tellme1823.extra.longitude_e6", 0);
					latitude= lat;
					longitude = lon; 
				}
					break;
				case 3:
				 {
					if (i.hasExtra("gov.hk.ogcio.tellme1823.extra.latitude_e6") && i.hasExtra("gov.hk.ogcio.tellme1823.extra.longitude_e6")) 
					{
						double lat = i.getDoubleExtra("gov.hk.ogcio.tellme1823.extra.latitude_e6", 0);
						double lon = i.getDoubleExtra("gov.hk.ogcio.tellme1823.extra.longitude_e6", 0);
						latitude= lat;
						longitude = lon; 
					}
				 }
					break;			
				default:
					break;
			 }
		 }
		
		// A zero latitude or longitude counts as no position, and the map loads without a query. A
		// latitude above 1000 cannot be in degrees, so it is flagged as type 2. A degree value
		// such as 22.3 gives type 1.
		if(latitude!=0&&longitude!=0)
		{
			int type = 1;
			if(latitude>1000)
			{
				type = 2;
			}
			// x carries the longitude and y the latitude. For example, latitude 22.3 and longitude
			// 114.17 give "?x=114.17&y=22.3&type=1".
			loadMap = readOnly ? 
					                 (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP?"file:///android_asset/"+this.getResources().getString(R.string.jsonBMap)+"_history.html?x="+longitude+"&y="+latitude +"&type="+type :
					                      "file:///android_asset/"+this.getResources().getString(R.string.jsonBMap)+"_history_old.html?x="+longitude+"&y="+latitude +"&type="+type):
					                 (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP?"file:///android_asset/"+this.getResources().getString(R.string.jsonBMap)+".html?x="+longitude+"&y="+latitude+"&type="+type:
					                      "file:///android_asset/"+this.getResources().getString(R.string.jsonBMap)+"_old.html?x="+longitude+"&y="+latitude+"&type="+type);
		}
		 
		Log.d("TAG","???"+Build.VERSION.SDK_INT);
		 
		loadMap(loadMap,getApplicationContext());
	 }
	
	 @Override
	 protected void onRestoreInstanceState(Bundle state) 
	 {
	     super.onRestoreInstanceState(state);
	     // webView is already assigned by loadMap in onCreate, which runs before this call. The
	     // state restored here is what onSaveInstanceState stored.
	     webView.restoreState(state);
	 }

	 @Override
	 protected void onSaveInstanceState(Bundle outState) 
	 {
	     super.onSaveInstanceState(outState);
	     webView.saveState(outState);
	 }

}
