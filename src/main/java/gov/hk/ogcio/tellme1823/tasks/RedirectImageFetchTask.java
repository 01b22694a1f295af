/*
 * Fetches an image in two requests on a background thread and delivers it to
 * MainFormActivity.onCaptchaGenerated, together with the redirect URL and any error. The first GET
 * on baseUrl must return JSON whose first object has a redirecturl string; the second GET requests
 * redirectUrl followed by pathSuffix. Depending on rawBytes, the result is the body as a
 * ByteArrayOutputStream or a decoded Bitmap, so the receiver gets an Object and must check its
 * type.
 */
package gov.hk.ogcio.tellme1823.tasks;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import gov.hk.ogcio.tellme1823.MainFormActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RedirectImageFetchTask extends AsyncTask<Void, Void, Object> {
	private DefaultHttpClient httpClient;
	private MainFormActivity activity;
	
	private String baseUrl;
	private String pathSuffix;
	private boolean rawBytes;
	
	private int errorCode;
	private Exception exception;
	private String redirectUrl;
	
	public RedirectImageFetchTask(MainFormActivity activity,
			DefaultHttpClient client, String baseUrl, String pathSuffix, boolean rawBytes) {
		this.activity = activity;
		this.httpClient = client;
		this.baseUrl = baseUrl;
		this.pathSuffix = pathSuffix;
		this.rawBytes = rawBytes;
	}
	
	protected Object fetchImage(Void... ignore) {
		// Stays null on every failure path, and errorCode tells where it failed: 101 for request
		// errors, 102 for a null body, 103 for bad JSON or a missing redirecturl key.
		Object bitmap = null;
        String response;
		
		try {
			HttpGet httpGet = new HttpGet(baseUrl);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			
			response = EntityUtils.toString(httpResponse.getEntity());
		} catch (IOException e) {
			errorCode = 101;
			exception = e;
			
			return bitmap;
		}
		
        if (response != null) {
            // Parse the JSON response
            try {
        		JSONTokener tokenizer = new JSONTokener(response);
        		
        		// Non-object values before the first JSON object are skipped; only the first
        		// object is read.
        		while (tokenizer.more()) {
        			Object json = tokenizer.nextValue();
        			
        			if (json instanceof JSONObject) {
        				JSONObject root = (JSONObject) json;
        				
        				redirectUrl = root.getString("redirecturl");
        				
        				break;
        			}
        		}
            } catch (JSONException e) {
            	errorCode = 103;
    			exception = e;
    			
    			return bitmap;
            }
        } else {
        	errorCode = 102;
        	
        	return bitmap;
        }
		
		try {
			// Create a GET request to the given URL
			HttpGet httpGet = new HttpGet(redirectUrl + pathSuffix);
	
			// Perform the HTTP request
			HttpResponse httpResponse = httpClient.execute(httpGet);
	
			// Check the response entity
			HttpEntity entity = httpResponse.getEntity();
	
			if (entity != null) {
				if (rawBytes) {
					// 100 KB is only the starting capacity; the stream grows to fit a larger body.
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream(100 * 1024);
					entity.writeTo(outputStream);
					
					bitmap = outputStream;
				} else {
					// decodeStream returns null when the data is not a decodable image, which
					// reaches the activity as a null result with errorCode 0.
					bitmap = BitmapFactory.decodeStream(entity.getContent());
					entity.consumeContent();
				}
			}
	
		} catch (IllegalArgumentException e) {
			// Thrown if the IRI is malformed
			errorCode = 101;
			exception = e;
		} catch (IOException e) {
			// Thrown if the HTTP request failed, perhaps due to connection
			// failure
			errorCode = 101;
			exception = e;
		}

		return bitmap;
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		return fetchImage(params);
	}
	
	@Override
	protected void onPostExecute(Object obj) {
		// redirectUrl is passed even when the image step failed, so it may be set while obj is
		// null.
		activity.onCaptchaGenerated(obj, redirectUrl, errorCode, exception);
		
		super.onPostExecute(obj);
	}
}
