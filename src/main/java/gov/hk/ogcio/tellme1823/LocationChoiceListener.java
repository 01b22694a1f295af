/*
 * Handles a choice in location dialog 113. When the user has agreed to location tracking, item 0
 * tries the device's own location, item 1 opens the map without it, and later items are photo
 * locations from photoInfos offset by two. Without that agreement item 0 opens the map plainly and
 * the photo items are offset by one. On every path photoInfos and photoAddresses are released and
 * the dialog is removed afterwards.
 */
package gov.hk.ogcio.tellme1823;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.maps.GeoPoint;

class LocationChoiceListener implements DialogInterface.OnClickListener {

    private final MainFormActivity activity;

    LocationChoiceListener(MainFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The offset into photoInfos depends on this flag: for example, which 3 picks index 1 here
        // but index 2 in the other branch.
        if (activity.agreedToTrackLocation) {
            if (which < 2) {
                if (which == 0) {
                    // Next, check the permissions and the provider
                    if (activity.locationManager != null) {
                        // A location is attempted only if the GPS or network provider is enabled;
                        // otherwise dialog 117 is shown and no map opens.
                        if (activity.locationManager.isProviderEnabled(
                                LocationManager.GPS_PROVIDER) ||
                                activity.locationManager.isProviderEnabled(
                                        LocationManager.NETWORK_PROVIDER)) {
                            // Device can get a location
                            // Next, need to check permissions
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // From Android 6.0 (M), fine location must be granted at runtime;
                                // without the grant, dialog 117 is shown instead of the map.
                                if (activity.checkSelfPermission(
                                        Manifest.permission.ACCESS_FINE_LOCATION)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    activity.showDialog(117);
                                } else {
                                    // Permission OK
                                    if (activity.currentBestLocation == null) {
                                        activity.currentBestLocation = activity.getBestLastLocation();
                                    }
                                    activity.openLocationMap(true);
                                }
                            } else {
                                if (activity.currentBestLocation == null) {
                                    activity.currentBestLocation = activity.getBestLastLocation();
                                }
                                activity.openLocationMap(true);
                            }
                        } else {
                            // Display dialog in this case
                            activity.showDialog(117);
                        }
                    } else {
                        // Save the user choice to not track his/her location
                        activity.agreedToTrackLocation = false;
                        // Persisting false means that on the next choice this listener takes the
                        // branch with offset one.
                        activity.prefs.edit().putBoolean("prefAgreedToTrackLocation",
                                activity.agreedToTrackLocation).commit();
                        activity.openLocationMap(false);
                    }
                } else {
                    activity.openLocationMap(false);
                }
            } else {
                // Second case; use an obtained location
                activity.openMarkLocationMap((GeoPoint) activity.photoInfos.get(which - 2));
            }
        } else {
            if (which < 1) {
                activity.openLocationMap(false);
            } else {
                // Second case; use an obtained location
                activity.openMarkLocationMap((GeoPoint) activity.photoInfos.get(which - 1));
            }
        }
        // Free resources
        activity.photoInfos = null;
        activity.photoAddresses = null;
        // Removing dialog 113 after freeing its lists makes the next showDialog(113) rebuild it
        // from scratch.
        activity.removeDialog(113);
    }
}
