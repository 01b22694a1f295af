/*
 * Downloads a small Google static map image centred on a red marker at the given latitude and
 * longitude, then hands the Bitmap, or null, to MainFormActivity.onStaticMapResult along with any
 * error code and exception.
 */
package gov.hk.ogcio.tellme1823.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import gov.hk.ogcio.tellme1823.AppUtils;
import gov.hk.ogcio.tellme1823.MainFormActivity;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StaticMapTask extends AsyncTask<Double, Void, Bitmap> {
	private MainFormActivity activity;
	DefaultHttpClient httpClient;
	int errorCode;
	Exception exception;
	
	public StaticMapTask(MainFormActivity activity, DefaultHttpClient httpClient) {
		this.activity = activity;
		this.httpClient = httpClient;
	}
	
	protected Bitmap fetchStaticMap(Double... points) {
		int gmapDim = AppUtils.dpToPx(activity, 64);
		// points[0] is latitude and points[1] longitude; %% yields a literal %, so %7C is the
		// encoded | separator. Example: if dpToPx returns 128, then 22.3 and 114.17 give
		// markers=color:red%7C22.300000,114.170000 and size=128x128.
		String url = String.format("http://maps.google.com/maps/api/staticmap?markers=color:red%%7C%.6f,%.6f&zoom=13&size=%dx%d&sensor=true", points[0].doubleValue(), points[1].doubleValue(), gmapDim, gmapDim);
		
		// Fetch static map from URL
		Bitmap bitmap = null;

		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {
            	// Make sure we release the source. Sometimes
				// the image stream cannot be parsed.
            	try {
                	bitmap = BitmapFactory.decodeStream(entity.getContent());
            	} finally {
            		entity.consumeContent();
            	}
			}
			
		} catch (IllegalArgumentException e) {
		} catch (IOException e) {
			// Only I/O failures set errorCode 101; a rejected URL leaves the bitmap null with
			// errorCode 0 and no exception.
			errorCode = 101;
			exception = e;
		}
		
		return bitmap;
	}
	
	protected void deliverBitmap(Bitmap bitmap) {
		activity.onStaticMapResult(bitmap, errorCode, exception);
		
		super.onPostExecute(bitmap);
	}
	
	@Override
	protected Bitmap doInBackground(Double... points) {
		return fetchStaticMap(points);
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		deliverBitmap(bitmap);
	}
}
