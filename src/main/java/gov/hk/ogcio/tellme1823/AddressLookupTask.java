/*
 * Resolves the activity's current coordinates into a readable address off the main thread and
 * writes it to the location button. doInBackground hands a two-element String array, a URL and a
 * lookup mode, to downloadText, which prepares TLS, fetches the response body and records the mode
 * in lookupMode. onPostExecute then passes the body to showAddress on the main thread. showAddress
 * picks text from the first result's first addressInfo entry, and in mode "1" it can launch a new
 * task in mode "2" instead of settling. Latitude and longitude are read from the activity, which
 * also receives the result in locationAddress.
 */
package gov.hk.ogcio.tellme1823;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * Send address lookup request at background, and update location button.
 * 
 */
class AddressLookupTask extends AsyncTask {

	/**
	 * Mode of this lookup. downloadText overwrites it from the second request parameter before
	 * showAddress reads it, and "2" marks the follow-up query.
	 */
	String lookupMode = "1";
	
	final MainFormActivity activity;
	
	AddressLookupTask(MainFormActivity activity) {
		this.activity = activity;
	}

    /**
     * Needs urls[0] as the HTTPS URL and urls[1] as the mode. Returns the whole body with each
     * line ended by "\n", or null on a malformed URL or any I/O error. The connection and reader
     * are closed in every case.
     */
    protected String downloadText(String... urls) {
    	try {
    		// Asks Google Play services to update the security provider. This can block, which the
    		// background thread allows, and either failure is only logged, so the request still
    		// goes ahead.
    		ProviderInstaller.installIfNeeded(activity.getApplicationContext());
    	} catch (GooglePlayServicesRepairableException e) {
    		e.printStackTrace();
    	} catch (GooglePlayServicesNotAvailableException e) {
    		e.printStackTrace();
    	}
    	// Create a trust manager that validates certificate chains against the system trust store
    	TrustManager[] trustManagers = new TrustManager[] {new SystemTrustManager(this)};

    	// Install the trust manager
    	try {
    	    SSLContext sc = SSLContext.getInstance("TLS");
    	    sc.init(null, trustManagers, new java.security.SecureRandom());
    	    // This sets the default factory for every later HttpsURLConnection in the process, not
    	    // just this one, so the SystemTrustManager check applies to those connections too.
    	    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    	} catch (NoSuchAlgorithmException e) {
    	    e.printStackTrace();
    	} catch (KeyManagementException e) {
    	    e.printStackTrace();
    	}
    	HttpsURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(urls[0]);
            Log.d("TEST",url.toString());
            // Stored here so that showAddress, which runs later on the main thread, knows which
            // query this response answers.
            lookupMode = urls[1];
            urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuffer buffer = new StringBuffer();
            String line;
            while((line = reader.readLine()) != null) {
                buffer.append(line+"\n");
            }
            
            return buffer.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(urlConnection!=null)
                urlConnection.disconnect();
            if(reader!=null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * A null res means downloadText failed, and the button keeps its current text. Otherwise the
     * text starts as a coordinate string and is replaced by the first case that applies: address
     * plus building name; either one alone when the other is missing or reads "null"; the direct
     * name in mode "2"; or the coordinate string again. Example: address "1 Main St" and building
     * "Tower A" give "1 Main St Tower A". JSON errors are logged and leave the button unchanged.
     */
    protected void showAddress(String res) {
        // nothing to show when the download failed
        if (res == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(res);
            // Fallback text, kept when results[0] has no addressInfo.
            String locationAdrs = "x="+activity.latitude+", y="+activity.longitude;
            if(json.getJSONArray("results").length()>0) {
                if (json.getJSONArray("results").getJSONObject(0).has("addressInfo")) {
                    if(json.getJSONArray("results").getJSONObject(0).getJSONArray("addressInfo").getJSONObject(0).has(activity.getResources().getString(R.string.jsonAddress))||
                            json.getJSONArray("results").getJSONObject(0).getJSONArray("addressInfo").getJSONObject(0).has(activity.getResources().getString(R.string.jsonBuildName))) {
                        if (json.getJSONArray("results").getJSONObject(0).getJSONArray("addressInfo").getJSONObject(0).has(activity.getResources().getString(R.string.jsonAddress))) {
                            if (json.getJSONArray("results").getJSONObject(0).getJSONArray("addressInfo").getJSONObject(0).has(activity.getResources().getString(R.string.jsonBuildName))) {
                                // A JSON null read through getString comes back as the text
                                // "null", hence the case-insensitive compare.
                                if(json.getJSONArray("results").getJSONObject(0).getJSONArray("addressInfo").getJSONObject(0).getString(activity.getResources().getString(R.string.jsonAddress)).equalsIgnoreCase("null")) {
                                    locationAdrs = json.getJSONArray("results").getJSONObject(0).getJSONArray("addressInfo").getJSONObject(0).getString(activity.getResources().getString(R.string.jsonBuildName));
                                } else if(json.getJSONArray("results").getJSONObject(0).getJSONArray("addressInfo").getJSONObject(0).getString(activity.getResources().getString(R.string.jsonBuildName)).equalsIgnoreCase("null")) {
                                    locationAdrs = json.getJSONArray("results").getJSONObject(0).getJSONArray("addressInfo").getJSONObject(0).getString(activity.getResources().getString(R.string.jsonAddress));
                                } else {
                                    locationAdrs = json.getJSONArray("results").getJSONObject(0).getJSONArray("addressInfo").getJSONObject(0).getString(activity.getResources().getString(R.string.jsonAddress)) + " " + json.getJSONArray("results").getJSONObject(0).getJSONArray("addressInfo").getJSONObject(0).getString(activity.getResources().getString(R.string.jsonBuildName));
                                }
                            } else {
                                locationAdrs = json.getJSONArray("results").getJSONObject(0).getJSONArray("addressInfo").getJSONObject(0).getString(activity.getResources().getString(R.string.jsonAddress));
                            }
                        } else {
                            locationAdrs = json.getJSONArray("results").getJSONObject(0).getJSONArray("addressInfo").getJSONObject(0).getString(activity.getResources().getString(R.string.jsonBuildName));
                        }
                    } else {
                        // With neither address nor building name, mode "1" hands over to a second
                        // task in mode "2", and this call writes the coordinate string in the
                        // meantime. That task's mode is "2", so it does not start another.
                        if (lookupMode == "1") {
                        	new AddressLookupTask(activity).execute(new String[] { "https://geodata.gov.hk/gs/api/v1.0.0/identify?x="+activity.longitude+"&y="+activity.latitude+"&scale=100000&from1823=1" ,"2"});
                        } else {
                            if(json.getJSONArray("results").getJSONObject(0).getJSONArray("addressInfo").getJSONObject(0).has(activity.getResources().getString(R.string.jsonDirectName))) {
                                locationAdrs = json.getJSONArray("results").getJSONObject(0).getJSONArray("addressInfo").getJSONObject(0).getString(activity.getResources().getString(R.string.jsonDirectName));
                            } else {
                                locationAdrs = "x="+activity.latitude+", y="+activity.longitude;
                            }
                        }
                    }
                }
            } else {
                // An empty results array takes the same mode-based route as a result that has
                // neither address nor building name.
                if (lookupMode == "1") {
                	new AddressLookupTask(activity).execute(new String[] { "https://geodata.gov.hk/gs/api/v1.0.0/identify?x="+activity.longitude+"&y="+activity.latitude+"&scale=100000&from1823=1" ,"2"});
                } else {
                    if(json.getJSONArray("results").getJSONObject(0).getJSONArray("addressInfo").getJSONObject(0).has(activity.getResources().getString(R.string.jsonDirectName))) {
                        locationAdrs = json.getJSONArray("results").getJSONObject(0).getJSONArray("addressInfo").getJSONObject(0).getString(activity.getResources().getString(R.string.jsonDirectName));
                    } else {
                        locationAdrs = "x="+activity.latitude+", y="+activity.longitude;
                    }
                }
            }
            Log.d("TEST", locationAdrs);
            //location text field change
            activity.locationAddress = locationAdrs;
            activity.locationButton.setText(activity.locationAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The cast works because callers pass a String[] to execute, and Java hands it over as the
        // varargs array itself.
        return this.downloadText((String[])params);
    }

    @Override
    protected void onPostExecute(Object res) {
        // Runs on the main thread, where changing the button's text is allowed.
        this.showAddress((String)res);  //show address in the app
    }
    
    @Override
	protected void onPreExecute() {
	    super.onPreExecute();
	}
}
