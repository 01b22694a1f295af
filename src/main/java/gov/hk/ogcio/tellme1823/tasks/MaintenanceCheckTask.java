/*
 * Fetches a URL with GET on a background thread and posts the outcome to a Handler as a Message:
 * the body text when the request succeeds, or the caught exception when it fails. deliverResponse
 * reads the handler field only at delivery time, so setResultHandler can swap the handler while
 * the request is still running.
 */
package gov.hk.ogcio.tellme1823.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MaintenanceCheckTask extends AsyncTask<Void, Void, String> {
	private Handler resultHandler;
	private DefaultHttpClient httpClient;
	private String url;
	
	private Exception exception;
	
	public MaintenanceCheckTask(Handler resultHandler, DefaultHttpClient httpClient, String url) {
		setResultHandler(resultHandler);
		this.httpClient = httpClient;
		this.url = url;
	}
	
	/**
	 * A NullPointerException during the request or the body read is reported the same way as an
	 * I/O failure, through the exception field.
	 */
	protected String fetchStatus(Void... ignore) {
		String response = null;
		
		Log.i("MaintCheckAsyncTask", "s: doInBackground");
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			
			response = EntityUtils.toString(httpResponse.getEntity());
		} catch (IOException e) {
			exception = e;
			return response;
		} catch (NullPointerException e) {
			exception = e;
			return response;
		}
		
		Log.i("MaintCheckAsyncTask", "e: doInBackground");
		
		return response;
	}
	
	public void setResultHandler(Handler resultHandler) {
		this.resultHandler = resultHandler;
	}
	
	protected void deliverResponse(String response) {
		Log.i("MaintCheckAsyncTask", "s: onPostExecute");
		// 1240: the check failed with an exception; 1250: the server response
		Message msg = exception != null ? Message.obtain(resultHandler, 1240, exception) : Message.obtain(resultHandler, 1250, response);
		msg.sendToTarget();
		super.onPostExecute(response);
		Log.i("MaintCheckAsyncTask", "e: onPostExecute");
	}
	
	@Override
	protected String doInBackground(Void... ignore) {
		return fetchStatus(ignore);
	}
	
	@Override
	protected void onPostExecute(String response) {
		deliverResponse(response);
	}
}
