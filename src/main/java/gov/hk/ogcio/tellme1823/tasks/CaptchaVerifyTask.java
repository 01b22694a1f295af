/*
 * Sends a captcha answer to a server on a background thread and reports the outcome to
 * MainFormActivity through onCaptchaVerifyResult. The answer is posted as the form field jcaptcha,
 * with mode=s added in summary mode. Only the first line of the reply is read: exactly "ok" gives
 * RESULT_OK, and any other line or an empty body gives RESULT_FAILED. An I/O failure gives
 * RESULT_ERROR with errorCode 101 and the exception.
 */
package gov.hk.ogcio.tellme1823.tasks;

import android.os.AsyncTask;
import android.util.Log;

import gov.hk.ogcio.tellme1823.MainFormActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CaptchaVerifyTask extends AsyncTask<String, Void, Integer> {
	public final static Integer RESULT_OK = 0;
	public final static Integer RESULT_FAILED = -1;
	public final static Integer RESULT_ERROR = -2;
	
	private MainFormActivity activity;
	private DefaultHttpClient httpClient;
	private String url;
	private boolean summaryMode;
	private int errorCode;
	private Exception exception;
	
	public CaptchaVerifyTask(MainFormActivity activity, DefaultHttpClient httpClient, String url, boolean summaryMode) {
		this.activity = activity;
		this.httpClient = httpClient;
		this.url = url;
		this.summaryMode = summaryMode;
	}
	
	protected Integer verifyCaptcha(String... params) {
		// Stays RESULT_ERROR when the response has no entity or the URL is rejected; in those
		// cases errorCode stays 0 and exception stays null.
		Integer result = RESULT_ERROR;

		// Create a POST request to the given URL
		try {
			try {
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				
				// Create Data Structure
				data.add(new BasicNameValuePair("jcaptcha", params[0]));
				if (summaryMode) {
					data.add(new BasicNameValuePair("mode", "s"));
				}

				// Specify Content Type
				UrlEncodedFormEntity details = null;
				
				try {
				    details = new UrlEncodedFormEntity(data);
				} catch (UnsupportedEncodingException ignore) {
				}
	        	
                Log.d("TEST",details.toString());
				
				httpPost.setEntity(details);

				// Perform the HTTP request
				HttpResponse httpResponse = httpClient.execute(httpPost);

				// Check the response entity
				HttpEntity entity = httpResponse.getEntity();

				if (entity != null) {
					// Create a reader to read contents of the server response
					InputStream in = entity.getContent();
					InputStreamReader streamReader = new InputStreamReader(in, "UTF-8");
					BufferedReader buffer = new BufferedReader(streamReader);

					// Read a single line from the server response
					String line = buffer.readLine();
					entity.consumeContent();
					
					// The comparison is exact and case-sensitive, so "OK", or "ok " with a
					// trailing space, counts as failed.
					if (line != null && line.compareTo("ok") == 0) {
						result = RESULT_OK;
					} else {
						result = RESULT_FAILED;
					}
				}
			} catch (IllegalArgumentException e) {
				// Thrown if the IRI is malformed
			}
		} catch (IOException e) {
			errorCode = 101;
			exception = e;
		}

		return result;
	}
	
	/**
	 * Runs on the UI thread because onPostExecute calls it, so the activity may update its views
	 * in the callback.
	 */
	protected void deliverResult(Integer res) {
		activity.onCaptchaVerifyResult(res, errorCode, exception);
		
		super.onPostExecute(res);
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		return verifyCaptcha(params);
	}
	
	@Override
	protected void onPostExecute(Integer res) {
		deliverResult(res);
	}
}
