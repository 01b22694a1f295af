/*
 * Finds the newest picked image that has a GPS location, looks up its address and hands the result
 * to MainFormActivity.onPhotoLocationsLoaded as parallel lists of GeoPoints and labels. imagePaths
 * and mimeTypes are index-aligned and scanned from the last index down. The scan stops at the
 * first image whose location has two non-zero coordinates, so at most one point is delivered.
 */
package gov.hk.ogcio.tellme1823.tasks;

import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.google.android.maps.GeoPoint;

import gov.hk.ogcio.tellme1823.AppUtils;
import gov.hk.ogcio.tellme1823.MainFormActivity;
import gov.hk.ogcio.tellme1823.R;

import java.util.ArrayList;

public class PhotoLocationTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Column order matters: index 0 is read as latitude and index 1 as longitude.
	 */
	private final static String[] LOCATION_COLUMNS = {
        MediaStore.Images.ImageColumns.LATITUDE, 
        MediaStore.Images.ImageColumns.LONGITUDE
    };
	
	private ArrayList imagePaths;	// ArrayList<String>
	private ArrayList mimeTypes;	// ArrayList<String>
	private MainFormActivity activity;
	private ArrayList pointsWithAddress;
	private ArrayList addressLabels;
	private ArrayList pointsWithoutAddress;
	private ArrayList noAddressLabels;
	
	public PhotoLocationTask(MainFormActivity activity, ArrayList imagePaths, ArrayList mimeTypes) {
		this.activity = activity;
		this.imagePaths = imagePaths;
		this.mimeTypes = mimeTypes;
	}

	protected Void scanPhotoLocations(Void... ignore) {
		// Fetch the latitude and longitude of the registered files
		int count = imagePaths.size();
		
		pointsWithAddress = new ArrayList();
		addressLabels = new ArrayList();
		pointsWithoutAddress = new ArrayList();
		noAddressLabels = new ArrayList();
		
        Resources res = activity.getResources();
		
		for (int i = count - 1; i >= 0; i--) {
			// Only entries whose type is exactly vnd.android.cursor.dir/image are queried; all
			// other items are skipped.
			if ("vnd.android.cursor.dir/image".compareTo((String)mimeTypes.get(i)) != 0)	{
                continue;
            }
			
			String imgPath = (String)imagePaths.get(i);
			
			// The stored path is appended as a path segment of the external images URI, so "42"
			// gives the media row URI ending in /42.
			Uri imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					imgPath);
			
	        Cursor locationCursor = activity.managedQuery(imgUri, LOCATION_COLUMNS, null, null, null);
			
	        // A missing cursor or an empty result skips the item and moves on to the previous
	        // index.
	        if (locationCursor == null || !locationCursor.moveToFirst()) {
			    continue;
			}
			
			double lat = locationCursor.getDouble(0);
			double lng = locationCursor.getDouble(1);
			
			// A zero in either coordinate is treated as no location, so the scan continues with
			// the previous item.
			if (lat != 0 && lng != 0) {
				// Only the latest photo with a location is used
				GeoPoint geoPoint = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
				
				// The point is in microdegrees, so 22.3 becomes 22300000. A null or empty address
				// puts the point in the no-address list, with a label built from the raw
				// coordinates.
				String addr = AppUtils.getAddressFromLocation(activity, lat, lng, false, false);
				
				if (addr != null && addr.length() > 0) {
					addressLabels.add(res.getString(R.string.dlg_pick_location_photo_item_has_addr_fmt, addr));
					pointsWithAddress.add(geoPoint);
					return null;
				}
				
				noAddressLabels.add(res.getString(R.string.dlg_pick_location_photo_item_no_addr_fmt, lat, lng));
				pointsWithoutAddress.add(geoPoint);
				return null;
			}
		}
		
		return null;
	}
	
	protected void deliverPoints(Void ignore) {
		// To put the items with addresses in the front
		// The pairs can be processed correspondingly
		ArrayList points = new ArrayList(pointsWithAddress);
		// Because the scan stops at one match, each merged list holds zero or one element, and
		// index 0 of points always matches index 0 of labels.
		points.addAll(pointsWithoutAddress);
    	ArrayList labels = new ArrayList(addressLabels);
		labels.addAll(noAddressLabels);
		
		activity.onPhotoLocationsLoaded(points, labels);
		
		super.onPostExecute(ignore);
	}
	
	@Override
	protected Void doInBackground(Void... ignore) {
		return scanPhotoLocations(ignore);
	}
	
	@Override
	protected void onPostExecute(Void ignore) {
		deliverPoints(ignore);
	}
}
