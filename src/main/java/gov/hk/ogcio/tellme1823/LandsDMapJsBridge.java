/*
 * Gives JavaScript in the activity's map page access to the device location and a way to return a
 * chosen point. The getters copy the best last-known fix into the activity's selectedLatitude or
 * selectedLongitude fields and return those fields. When there is no fix or no permission, they
 * return the value stored earlier. setXY hands the page's chosen coordinates and address back as
 * the activity result and closes the activity.
 */
package gov.hk.ogcio.tellme1823;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;

class LandsDMapJsBridge {

	final ShowLandsDMapActivity activity;
	
	LandsDMapJsBridge(ShowLandsDMapActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Called from page JavaScript. Without the location permission it shows the settings dialog
	 * and returns the last stored latitude, as it does when no fix is known.
	 */
	@JavascriptInterface
	@TargetApi(Build.VERSION_CODES.M)
	public double getLocCheck(){
		Log.d("TEST","LOAD");
		// From Android M the location permission is granted at run time and must be checked; older
		// versions granted it at install, so only the fix is read.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// JavaScript bridge calls do not run on the UI thread, so the dialog is posted
				// there before it is shown.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.createLocationServiceDialog().show();
					}
				});
			} else {
				Location lastKnownLoc = activity.getBestLastKnownLocation();
				if (lastKnownLoc != null) activity.selectedLatitude = lastKnownLoc.getLatitude();
			}
		} else {
			Location lastKnownLoc = activity.getBestLastKnownLocation();
			if (lastKnownLoc != null) activity.selectedLatitude = lastKnownLoc.getLatitude();
		}
		return activity.selectedLatitude;
	}

	@JavascriptInterface
	@TargetApi(Build.VERSION_CODES.M)
	public double getLocX() {
		// Unlike getLocCheck, a missing permission shows no dialog here; the stored longitude is
		// returned unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				Location lastKnownLoc = activity.getBestLastKnownLocation();
				if (lastKnownLoc != null) activity.selectedLongitude = lastKnownLoc.getLongitude();
			}
		} else {
			Location lastKnownLoc = activity.getBestLastKnownLocation();
			if (lastKnownLoc != null) activity.selectedLongitude = lastKnownLoc.getLongitude();
		}
		return activity.selectedLongitude;
	}

	@JavascriptInterface
	@TargetApi(Build.VERSION_CODES.M)
	public double getLocY() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				Location lastKnownLoc = activity.getBestLastKnownLocation();
				if (lastKnownLoc != null) activity.selectedLatitude = lastKnownLoc.getLatitude();
			}
		} else {
			Location lastKnownLoc = activity.getBestLastKnownLocation();
			if (lastKnownLoc != null) activity.selectedLatitude = lastKnownLoc.getLatitude();
		}
		return activity.selectedLatitude;
	}

	
	@JavascriptInterface
	public void setXY(String lon, String lat, String address) {
		Log.d("TEST","set");
		Log.d("TEST",lat+"|"+lon);
		Intent intent = new Intent();
		// The values are stored as Strings exactly as the page passed them, so the receiver must
		// read them with getStringExtra.
		intent.putExtra("gov.hk.ogcio.tellme1823.extra.longitude_e6", lon);
		intent.putExtra("gov.hk.ogcio.tellme1823.extra.latitude_e6", lat);
		intent.putExtra("gov.hk.ogcio.tellme1823.extra.location", address);
		// The result is set before finish so the calling activity receives it when this one
		// closes.
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

}
