/*
 * Runs a startup service check for a list screen and acts on the server's answer. onResume starts
 * a ServiceCheckTask when a check is due or alwaysCheck is set. handleServiceCheckResponse takes
 * the JSON text of a reply and does one of three things: picks one of five managed dialogs, opens
 * a warning page, or ends the check with finishWithResult. Subclasses supply the dialog-running
 * flag and the exit hook; showServiceCheckDialog raises the flag and finishWithResult lowers it.
 * errorCode, exceptionMessage and marketUrl carry state from the parser to the dialogs and survive
 * recreation through the saved Bundle. A running task is handed to the next instance through a
 * ServiceCheckTaskHolder and re-attached there.
 */
package gov.hk.ogcio.tellme1823;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import gov.hk.ogcio.tellme1823.tasks.RequestTask;
import gov.hk.ogcio.tellme1823.tasks.ServiceCheckTask;

/**
 * Concrete subclasses implement the abstract hooks; the two dialog flag hooks and onExit are
 * called from this class during the check.
 */
public abstract class ServiceCheckListActivity extends ListActivity {
	private final static String TAG = "EUListActivity";
	
	/**
	 * Bundle keys under which onSaveInstanceState stores errorCode, exceptionMessage, marketUrl
	 * and serviceCheckUrl, and onCreate reads them back.
	 */
	private final static String SERVICE_CHECK_ERROR_CODE = "SERVICE_CHECK_ERROR_CODE";
	private final static String SERVICE_CHECK_EXCEPTION_MSG = "SERVICE_CHECK_EXCEPTION_MSG";
	private final static String SERVICE_CHECK_MARKET_URL_STR_FOR_THIS_PHONE = "SERVICE_CHECK_MARKET_URL_STR_FOR_THIS_PHONE";
	private final static String SERVICE_CHECK_URL_STR = "SERVICE_CHECK_URL_STR";
	
	/** [App Update] The exception message for service error dialog */
	String exceptionMessage;
	
	/** [App Update] The error code for service error dialog */
	int errorCode = -1;
	
	/** [App Update] The market URL which can be used to obtain a different app for this phone */
	String marketUrl;
	
	/** [App Update] The URL of service check server */
	private String serviceCheckUrl;

	/** [App Update] App update check task */
	private ServiceCheckTask serviceCheckTask;
	
	/** [App Update] App update handler message processor */
	private final Handler handler = new TaskResultHandler(this);
	
	/** [App Update] <code>true</code> to show the exception message in app update check service error dialog */
	private boolean debugShowException;
	
	/**
	 * When true, onResume starts a check even if AppUtils.isServerCheckDue reports that none is
	 * due.
	 */
	protected boolean alwaysCheck = false;
	
	/**
	 * [App Update] Open the app market page of this app and exit.
	 */
	protected void openAppMarket() {
		// openUrl falls back to a web address when no installed app handles the market URI, and
		// then ends the check as an exit.
		openUrl("market://details?id=" + getPackageName());
	}

	/**
	 * [App Update] Force the user to update the application.
	 */
	protected Dialog createForceUpdateDialog() {
		AppUtils.loadLanguagePreference(this);
		
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

		dlgBuilder.setTitle(R.string.dlg_force_app_update_title);
		dlgBuilder.setMessage(R.string.dlg_force_app_update_msg);
		// Not cancelable, so the Back key cannot dismiss it; the user can only leave through the
		// button's listener.
		dlgBuilder.setCancelable(false);
		dlgBuilder.setPositiveButton(R.string.dlg_force_app_update_pos, new ListForceUpdateListener(this));

		return dlgBuilder.create();
	}
	
	/**
	 * [App Update] Ask the user whether to update the application.
	 */
	protected Dialog createAppUpdateDialog() {
		AppUtils.loadLanguagePreference(this);
		
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

		dlgBuilder.setTitle(R.string.dlg_app_update_available_title);
		dlgBuilder.setMessage(R.string.dlg_app_update_available_msg);
		dlgBuilder.setCancelable(false);

		dlgBuilder.setPositiveButton(R.string.dlg_app_update_available_pos, new ListUpdateLaterListener(this));
		
		dlgBuilder.setNegativeButton(R.string.dlg_app_update_available_neg, new ListUpdateNowListener(this));

		return dlgBuilder.create();
	}
	
	/**
	 * [App Update] Inform the user that this version is no longer supported.
	 */
	protected Dialog createNotSupportedDialog() {
		AppUtils.loadLanguagePreference(this);
		
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

		dlgBuilder.setTitle(R.string.dlg_not_support_title);
		dlgBuilder.setMessage(R.string.dlg_not_support_msg);
		dlgBuilder.setCancelable(false);
		dlgBuilder.setPositiveButton(R.string.dlg_not_support_pos, new ListNotSupportedListener(this));

		return dlgBuilder.create();
	}
	
	/**
	 * [App Update] Inform the user that he/she must download Another version to run this
	 * app on this phone.
	 */
	protected Dialog createAnotherAppDialog() {
		AppUtils.loadLanguagePreference(this);
		
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

		dlgBuilder.setTitle(R.string.dlg_another_app_for_this_phone_title);
		dlgBuilder.setMessage(R.string.dlg_another_app_for_this_phone_msg);
		dlgBuilder.setCancelable(false);
		dlgBuilder.setPositiveButton(R.string.dlg_another_app_for_this_phone_pos, new ListAnotherAppListener(this));

		return dlgBuilder.create();
	}

	/**
	 * [App Update] Inform the user that the service check failed.
	 */
	protected Dialog createServiceErrorDialog() {
		AppUtils.loadLanguagePreference(this);
		
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

		dlgBuilder.setTitle(R.string.dlg_service_error_title);
		// This is the raw format resource; onPrepareDialog replaces it with the formatted text
		// each time the dialog is shown.
		dlgBuilder.setMessage(R.string.dlg_service_error_msg_fmt);
		dlgBuilder.setCancelable(false);

		dlgBuilder.setPositiveButton(R.string.dlg_service_error_pos, new ListServiceErrorListener(this));
		
		return dlgBuilder.create();
	}
	
	protected abstract void onContentReady();
	
	/**
	 * [App Update] Mark a service check dialog as running before it is shown.
	 */
	protected abstract void turnOnDialogRunningFlag();
	
	/**
	 * [App Update] Called when the app exits after the service check.
	 */
	protected abstract void onExit();
	
	protected abstract void onReset();
	
	/**
	 * [App Update] Called when the service check has finished.
	 */
	protected abstract void turnOffDialogRunningFlag();
	
	/**
	 * Every dialog of the check goes through here, so the subclass flag is raised before
	 * showDialog; finishWithResult lowers it again. showDialog builds each id once through
	 * onCreateDialog and reuses that instance afterwards.
	 */
	void showServiceCheckDialog(int id) {
		turnOnDialogRunningFlag();
		showDialog(id);
	}
	
	void handleServiceCheckResponse(String jsonDocument) {
		// Cleared first so that onResume, which starts a task only when this field is null or
		// cancelled, can start a new one later, and so that cancelServiceCheck and saveTaskState
		// ignore the finished task.
		serviceCheckTask = null; // is finished already
        		
		AppUtils.loadLanguagePreference(this);
        
        Resources res = getResources();
        
        // Chooses which static domain the warning page URL uses further down; when the preference
        // is absent, the IPv4 domain is used.
        boolean checkOnIpv6Network = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isIpv6ServiceCheckConnection", false);
        
        // A null response is reported as a service error
        if (jsonDocument != null) {
        	// getLocaleCode maps the locale to "zh_CN", "zh_TW" or "en", and that code picks the
        	// locale entry under newOsWarning.
        	String localeCode = getLocaleCode(getResources().getConfiguration().locale);
        	
        	try {
        		JSONTokener tokenizer = new JSONTokener(jsonDocument);
        		JSONObject root = null;
        	
        		// Skips any leading JSON values that are not objects and keeps the first object;
        		// if the text holds none, root stays null.
        		while (tokenizer.more()) {
        			Object json = tokenizer.nextValue();
        			if (json instanceof JSONObject) {
        				root = (JSONObject) json;
        				break;
        			}
        		}
                
        		if (root == null) {
        			// No valid JSON input
        			errorCode = 1001;
        			showServiceCheckDialog(DIALOG_SERVICE_ERROR);
            		
            		return;
        		}
        		
        		{
        			JSONObject supportOs;
        			
        			// Entries under supportos, appurl and newOsWarning are keyed by the API level
        			// as a decimal string, for example "16" on an API 16 device.
        			String optNameOsVer = Integer.toString(Build.VERSION.SDK_INT);
        			// getJSONObject throws when supportos is absent, and the outer catch turns
        			// that into error 103. The inner catch tolerates only a missing key for this
        			// API level.
        			supportOs = root.getJSONObject("supportos");
        			String supportStr;
                	try {
                		supportStr = supportOs.getString(optNameOsVer);  
                	} catch (JSONException e) {
                		supportStr = null;
                	}
                	
                	if (supportStr != null) {
                		// Only "Y", in any letter case, lets the app continue; any other value,
                		// such as "N", shows the not-supported dialog.
                		boolean canContinue = (supportStr.compareToIgnoreCase("Y") == 0);
                		
                		if (canContinue) {
                			int appVerCode = -1;
                	        
                	        try {
                	    		// If the package lookup fails, appVerCode stays -1. That is below
                	    		// any non-negative minimum, so the force-update dialog appears.
                	    		appVerCode = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
                			} catch (PackageManager.NameNotFoundException e) {
                				
                			}
                			
                			// Worked case with minsupportappver 5 and latestappver 7: version 4
                			// gets the force-update dialog, version 6 gets the optional update
                			// dialog, and version 7 or above ends the check with RESULT_OK. A
                			// missing key throws and gives error 103.
                			int minVerCode = root.getInt("minsupportappver");
                			
                			if (appVerCode < minVerCode) {
                	            showServiceCheckDialog(DIALOG_FORCE_APP_UPDATE);
                	    		
                	            return;
                			}
                			
                			int latestVerCode = root.getInt("latestappver");
                			
                			// The check time is saved only after the minimum-version test passes,
                			// so a forced update records no check time.
                			AppUtils.saveLastServerCheck(this, System.currentTimeMillis());
                			
                			if (appVerCode < latestVerCode) {
                	            showServiceCheckDialog(DIALOG_APP_UPDATE);
                	    		
                	            return;
                			}
                			
                			finishWithResult(false);
                		} else {
                			// Not supported
                			showServiceCheckDialog(DIALOG_NOT_SUPPORT);
                		}
                		
        	    		// Every outcome for a listed API level ends here, so the appurl and
        	    		// newOsWarning lookups run only when supportos has no key for this level.
        	    		return;
                	}
        		}
        		
        		/* No "supportos" entry for this OS version */
        		
        		{
        			String optNameOsVer = Integer.toString(Build.VERSION.SDK_INT);
                	String appUrl;
                	try {
                		// A missing appurl object and a missing key both land in the catch, so
                		// either one falls through to the newOsWarning lookup.
                		appUrl = root.getJSONObject("appurl").getString(optNameOsVer);  
                	} catch (JSONException e) {
                		appUrl = null;
                	}
                
            		if (appUrl != null) {
            			// Kept in a field and saved in onSaveInstanceState, so it is still
            			// available after the another-app dialog is shown or the activity is
            			// recreated.
            			marketUrl = appUrl;
            			showServiceCheckDialog(DIALOG_ANOTHER_APP);
                		
            			return;
            		}
        		}
        		
        		/* No "supportos" entry for this OS version */
        		/* No "appurl" */
        		
        		{
        			String optNameOsVer = Integer.toString(Build.VERSION.SDK_INT);
                	String warningPath;
                	try {
                		// The per-level entry is tried first and the "*" entry second; each maps
                		// locale codes to a path. With API 21 and an English locale, the lookups
                		// are newOsWarning.21.en, then newOsWarning.*.en.
                		warningPath = root.getJSONObject("newOsWarning").getJSONObject(optNameOsVer).getString(localeCode);  
                	} catch (JSONException e) {
                		warningPath = null;
                	}
                	
                	if (warningPath == null) {
                    	try {
                    		warningPath = root.getJSONObject("newOsWarning").getJSONObject("*").getString(localeCode);  
                    	} catch (JSONException e) {
                    		
                    	}
                	}
                	
            		if (warningPath != null) {
            			AppUtils.saveLastServerCheck(this, System.currentTimeMillis());
            			
            			String url;
            			
            			// The path is appended to a domain from resources: param_static_url_domain
            			// when the IPv6 preference is set, otherwise param_static_url_domain_ipv4.
            			if (checkOnIpv6Network) {
            				url = "http://" + res.getString(R.string.param_static_url_domain) + warningPath;
            			} else {
            				url = "http://" + res.getString(R.string.param_static_url_domain_ipv4) + warningPath;
            			}
            			
            			// exit false is handed to the RequestTask; onWarningPageResult passes
            			// whatever exit value it receives on to finishWithResult.
            			showWarning(url, false);

        	    		return;
            		}
        		}
        		
        		/* No "supportos" entry for this OS version */
        		/* No "appurl" */
        		/* No "newOsWarning" */
        		
        		errorCode = 1002;
    			// Reached when supportos is present but none of the three lookups (supportos,
    			// appurl, newOsWarning) has an entry for this API level.
    			showServiceCheckDialog(DIALOG_SERVICE_ERROR);
            } catch (JSONException e) {
        		Log.e(TAG, "????11");
        		
            	// JSON exceptions come from missing required keys (supportos, minsupportappver,
            	// latestappver), wrong value types or malformed text. The message is kept for the
            	// debug display in the error dialog.
            	errorCode = 103;
            	exceptionMessage = e.toString();
            	showServiceCheckDialog(DIALOG_SERVICE_ERROR);
            	
            	return;
            }
        } else {
        	// A null jsonDocument gives error 102 with no exception message.
        	errorCode = 102;
        	showServiceCheckDialog(DIALOG_SERVICE_ERROR);
        	
        	return;
        }
	}
	
	/**
	 * Any zh locale other than zh-CN, for example zh-HK, maps to "zh_TW"; every non-Chinese
	 * language maps to "en".
	 */
	protected String getLocaleCode(Locale locale) {
    	String localeCode;
    	
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        
        if (lang.compareTo("zh") == 0) {
        	if (country.compareTo("CN") == 0) {
            	localeCode = "zh_CN";
            } else {
            	localeCode = "zh_TW";
            }
        } else {
        	localeCode = "en";
        }
        
        return localeCode;
	}
	
	/**
	 * [Functions] Fetch and show a web page in a new web view activity.
	 */
	private void showWarning(String url, boolean exit) {
        Log.i(TAG, "showWarning: " + url);

		// Create an HTTP client
        DefaultHttpClient httpClient = createHttpClient(false);
        
		RequestTask task = new RequestTask(this, httpClient, url, exit);

		task.execute();
	}
	
	void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
				PackageManager.GET_RESOLVED_FILTER);

        if (list.size() == 0) {
        	String httpUrl = url.replace("market://", "http://market.android.com/");
        	intent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        startActivity(intent);
        
        // Opening any URL counts as leaving: the result is RESULT_CANCELED and onExit runs.
        finishWithResult(true);
        
        return;
	}
	
	/**
	 * The service check in onResume asks for https and gets an SslHttpClient, while the warning
	 * page uses a plain DefaultHttpClient. Both use the parameters and user agent from AppUtils.
	 */
	protected DefaultHttpClient createHttpClient(boolean https) {
		HttpParams params = AppUtils.createHttpParams(this);
        HttpProtocolParams.setUserAgent(params, AppUtils.getUserAgent(this));

		// Create an HTTP client
        DefaultHttpClient httpClient;
        if (https) {
			httpClient = new SslHttpClient(this, params);
		} else {
			httpClient = new DefaultHttpClient(params);
		}
        
        return httpClient;
	}
	
	protected void saveTaskState(ServiceCheckTaskHolder holder) {
		// Only a task that has not yet finished is handed over; after handleServiceCheckResponse
		// clears the field, nothing is stored.
		if (serviceCheckTask != null) {
			holder.serviceCheckTask = serviceCheckTask;
		}
		
		return;
	}
	
	/**
	 * Called with the result of the warning page request; shows the page in a web view activity.
	 */
	public void onWarningPageResult(String pageHtml, boolean exit, int taskErrorCode, Exception exception) {
		AppUtils.loadLanguagePreference(this);
		
		// A null page skips the web view, but the check still ends with the given exit value. The
		// page content itself, not an address, goes into the url extra.
		if (pageHtml != null) {
			Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
			intent.putExtra("gov.hk.ogcio.tellme1823.extra.url", pageHtml);
			intent.putExtra("gov.hk.ogcio.tellme1823.extra.is_local", true);
			if (exit) {
				// btn_action 0 goes with a check that exits and 1 with one that continues.
				intent.putExtra("gov.hk.ogcio.tellme1823.extra.btn_action", 0);
			} else {
				intent.putExtra("gov.hk.ogcio.tellme1823.extra.btn_action", 1);
			}
			startActivity(intent);
		}
		
		finishWithResult(exit);
	}
	
	protected void restoreTaskState(ServiceCheckTaskHolder holder) {
		if (holder.serviceCheckTask != null) {
			serviceCheckTask = holder.serviceCheckTask;
			// attach gives the surviving task this instance's handler and activity, since the
			// previous instance is gone after the configuration change.
			serviceCheckTask.attach(handler, this);
		}
		
		return;
	}
	
	// Ends the service check; when exiting, the result is RESULT_CANCELED and onExit() is called
	protected void finishWithResult(boolean exit) {
    	// Nothing here calls finish(); with exit false the activity stays open with RESULT_OK.
    	turnOffDialogRunningFlag();
    	
    	setResult(exit ? RESULT_CANCELED : RESULT_OK);
    	
    	if (exit) {
    		onExit();
    	}
    }
	
	/**
	 * Called from onPause; cancel(true) may interrupt the request thread. The field keeps the
	 * cancelled task, so onResume sees isCancelled() and starts a fresh one.
	 */
	protected void cancelServiceCheck() {
		// The task might already have finished before this callback
		if (serviceCheckTask != null) {
			Log.i(TAG, serviceCheckTask.getStatus().toString());
			serviceCheckTask.cancel(true);
		} else {
			Log.i(TAG, "m_serviceCheckTask is null");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.loadLanguagePreference(this);
		
		super.onCreate(savedInstanceState);

		Resources res = getResources();
		
		// Present only when the activity was destroyed and recreated; the task itself is restored
		// separately through getLastNonConfigurationInstance.
		if (savedInstanceState != null) {
			// App Update - Restore the service check state
			errorCode = savedInstanceState.getInt(SERVICE_CHECK_ERROR_CODE);
			exceptionMessage = savedInstanceState.getString(SERVICE_CHECK_EXCEPTION_MSG);
			marketUrl = savedInstanceState.getString(SERVICE_CHECK_MARKET_URL_STR_FOR_THIS_PHONE);
			serviceCheckUrl = savedInstanceState.getString(SERVICE_CHECK_URL_STR);
		}
		
		// Non-null only when the previous instance returned a holder from
		// onRetainNonConfigurationInstance during a configuration change.
		ServiceCheckTaskHolder serviceCheckTaskHolder = (ServiceCheckTaskHolder) getLastNonConfigurationInstance();
		if (serviceCheckTaskHolder != null) {
			restoreTaskState(serviceCheckTaskHolder);
		}
        
		serviceCheckUrl = res.getString(R.string.param_service_check_url);
        // Controls whether onPrepareDialog puts exceptionMessage into the error dialog text.
        debugShowException = res.getBoolean(R.bool.param_debug_show_exception);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
			case DIALOG_FORCE_APP_UPDATE:
				dialog = createForceUpdateDialog();
				break;
				
			case DIALOG_APP_UPDATE:
				dialog = createAppUpdateDialog();
				break;
				
			case DIALOG_NOT_SUPPORT:
				dialog = createNotSupportedDialog();
				break;
				
			case DIALOG_ANOTHER_APP:
				dialog = createAnotherAppDialog();
				break;
				
			case DIALOG_SERVICE_ERROR:
				dialog = createServiceErrorDialog();
				break;
		}
		
		// Ids other than the five service check dialogs fall back to the ListActivity default.
		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		
		super.onPause();
		
        // Because every pause cancels the task, a check that has not finished when the screen
        // leaves the foreground is started again on the next resume, if still due.
        cancelServiceCheck();
	}
	
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	switch (id) {
			case DIALOG_SERVICE_ERROR:
                AlertDialog alertDialog = (AlertDialog) dialog;
                
                String displayedException = "";
        		
        		if (debugShowException) {
        			if (exceptionMessage != null) {
        				displayedException = exceptionMessage;
        			}
        		}
        		
                // Example: errorCode 1002 with debug off formats the message with 1002 and an
                // empty string. With debug on after a JSON error, the exception text fills the
                // second slot.
                alertDialog.setMessage(getResources().getString(R.string.dlg_service_error_msg_fmt, errorCode, displayedException));
				
				break;
				
			default:
				super.onPrepareDialog(id, dialog);
				
				break;
		}
    }

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		
		super.onResume();
		
        // A new task starts only when none is held or the held one was cancelled, so a task
        // carried over from a configuration change keeps running instead of being duplicated.
        if (AppUtils.isServerCheckDue(this) || alwaysCheck) {
		if (serviceCheckTask == null ||
			serviceCheckTask.isCancelled()) {
			serviceCheckTask = new ServiceCheckTask(handler, createHttpClient(true), serviceCheckUrl, this);
        	serviceCheckTask.execute();
        }
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Called by the framework before a configuration change; the returned holder reaches the
		// next instance's onCreate.
		ServiceCheckTaskHolder holder = new ServiceCheckTaskHolder(this);
		saveTaskState(holder);
		
		return holder;
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
		// Save the service check state
    	outState.putInt(SERVICE_CHECK_ERROR_CODE, errorCode);
    	outState.putString(SERVICE_CHECK_EXCEPTION_MSG, exceptionMessage);
    	outState.putString(SERVICE_CHECK_MARKET_URL_STR_FOR_THIS_PHONE, marketUrl);
    	outState.putString(SERVICE_CHECK_URL_STR, serviceCheckUrl); 
    }

	/**
	 * Managed dialog ids handled in onCreateDialog and onPrepareDialog; other dialog ids shown on
	 * this activity must avoid 9901 to 9905.
	 */
	protected static final int DIALOG_FORCE_APP_UPDATE = 9901;
	protected static final int DIALOG_APP_UPDATE = 9902;
	protected static final int DIALOG_NOT_SUPPORT = 9903;
	protected static final int DIALOG_ANOTHER_APP = 9904;
	protected static final int DIALOG_SERVICE_ERROR = 9905;
}
