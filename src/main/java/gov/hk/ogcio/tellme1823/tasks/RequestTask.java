/*
 * Runs one HTTP GET off the UI thread and stores the UTF-8 response body through
 * AppUtils.saveHtml. Then, on the UI thread, it reads that text back with AppUtils.loadHtml and
 * hands it to whichever of three activities built the task. Each constructor fills exactly one
 * listener field, and both sendRequest and deliverResult test all three, so only that activity's
 * branch runs. A failure during the request is recorded in errorCode and exception in the
 * background step and passed to the callback together with whatever text loadHtml returns.
 */
package gov.hk.ogcio.tellme1823.tasks;

import android.os.AsyncTask;

import gov.hk.ogcio.tellme1823.AppUtils;
import gov.hk.ogcio.tellme1823.ServiceCheckActivity;
import gov.hk.ogcio.tellme1823.ServiceCheckListActivity;
import gov.hk.ogcio.tellme1823.ServiceCheckPreferenceActivity;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RequestTask extends AsyncTask<String, Integer, Integer> {
	/**
	 * Result codes carried through AsyncTask; the background step starts from RESULT_PENDING.
	 */
	public static final Integer RESULT_OK = 0;
	public static final Integer RESULT_FAILED = -1;
	public static final Integer RESULT_PENDING = -2;

    /**
     * Per instance, only the listener set by the chosen constructor is non-null. It decides which
     * context the page is saved and loaded through, and which callback receives it.
     */
    private ServiceCheckActivity replyListener;
    private ServiceCheckListActivity reportListener;
    private ServiceCheckPreferenceActivity preferenceListener;
    private DefaultHttpClient httpClient;
    private String url;
    /**
     * Not read by this task; it is passed unchanged to the listener's callback.
     */
    boolean showErrors;
    /**
     * Stays 0, with exception null, when the request succeeds; sendRequest sets it to 101 when the
     * URL or the connection fails.
     */
    private int errorCode;
    private Exception exception;
    String responseMessage = null;
        
    public RequestTask(ServiceCheckPreferenceActivity preferenceListener, DefaultHttpClient httpClient, String url, boolean showErrors) {
    	this.preferenceListener = preferenceListener;
    	this.httpClient = httpClient;
    	this.url = url;
    	this.showErrors = showErrors;
    }
    public RequestTask(ServiceCheckActivity replyListener, DefaultHttpClient httpClient, String url, boolean showErrors) {
    	this.replyListener = replyListener;
    	this.httpClient = httpClient;
    	this.url = url;
    	this.showErrors = showErrors;
    }
    public RequestTask(ServiceCheckListActivity reportListener, DefaultHttpClient httpClient, String url, boolean showErrors) {
    	this.reportListener = reportListener;
    	this.httpClient = httpClient;
    	this.url = url;
    	this.showErrors = showErrors;
    }
    
    /**
     * Takes the URL from the constructor, not from requests. It sets UTF-8 as the content and
     * element charset, executes the GET, and saves the body decoded as UTF-8 through the
     * listener's application context.
     */
    protected Integer sendRequest(String... requests) {
        Integer result = RESULT_PENDING;
    	
    	try {
            HttpGet request = new HttpGet(url);
            // These are the parameters of the client passed in, so the charset settings stay on
            // that client for later requests made with it.
            HttpParams httpParams = httpClient.getParams();
            
            // UTF-8 
            HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
            HttpProtocolParams.setHttpElementCharset(httpParams, HTTP.UTF_8);
            httpParams.setParameter("http.protocol.content-charset", HTTP.UTF_8);                        
            httpClient.setParams(httpParams);
            
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            // Only one listener is non-null, so the entity body is consumed by exactly one of
            // these branches.
            if (replyListener != null) {
	            AppUtils.saveHtml(replyListener.getApplicationContext(), EntityUtils.toString(entity, HTTP.UTF_8));
            }
            if (reportListener != null) {
	            AppUtils.saveHtml(reportListener.getApplicationContext(), EntityUtils.toString(entity, HTTP.UTF_8));
            }
            if (preferenceListener != null) {
            	AppUtils.saveHtml(preferenceListener.getApplicationContext(), EntityUtils.toString(entity, HTTP.UTF_8));
            }

        } catch (IllegalArgumentException e) {
        	// for example from a malformed url
        	errorCode = 101;
        	exception = e;
        } catch (IOException e) {
        	// I/O failures share code 101 with argument errors, so the callback can only tell them
        	// apart through the stored exception.
        	errorCode = 101;
        	exception = e;
        }
        return result;
    }

    /**
     * Runs on the UI thread from onPostExecute. It loads the saved page from the listener's
     * application context, keeps it in responseMessage, and forwards it with the error fields: to
     * openLocalUrl for the two activity kinds, or to onWarningPageResult for the list activity.
     */
    protected void deliverResult(Integer result) {
		if (replyListener != null) {
			responseMessage = AppUtils.loadHtml(replyListener.getApplicationContext());
	        replyListener.openLocalUrl(responseMessage, showErrors, errorCode, exception);
		}
		if (reportListener != null) {
			responseMessage = AppUtils.loadHtml(reportListener.getApplicationContext());
			reportListener.onWarningPageResult(responseMessage, showErrors, errorCode, exception);
		}
		if (preferenceListener != null) {
			responseMessage = AppUtils.loadHtml(preferenceListener.getApplicationContext());
			preferenceListener.openLocalUrl(responseMessage, showErrors, errorCode, exception);
		}
	    super.onPostExecute(result);
    }
    
	@Override
	protected Integer doInBackground(String... params) {
		// The execute arguments are forwarded, but sendRequest does not read them.
		return sendRequest(params);
	}

    @Override
    protected void onPostExecute(Integer result) {
        deliverResult(result);
    }
}
