/*
 * Checks this app against a server's JSON description when the activity resumes and a check is due
 * or forced. onResume starts a ServiceCheckTask whose replies reach handleServiceCheckResponse
 * through ServiceCheckHandler. That method ends in one of: not supported, forced or optional
 * update, another app for this device, a warning page, a service error dialog, or RESULT_OK.
 * Subclasses hear of each dialog through turnOnDialogRunningFlag, and finishWithResult clears the
 * flag and sets the result. A running task crosses rotation in RetainedState, while error code,
 * detail and market URL travel in the saved instance state.
 */
package gov.hk.ogcio.tellme1823;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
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
 * Base class for activities that check for app updates:
 * <ul>
 * <li>check for update</li>
 * <li>show dialogs for all kinds of outcomes</li>
 * <li>handle screen rotation in a transparent way</li>
 * <li>handle language change in a transparent way</li>
 * </ul>
 *
 */
public abstract class ServiceCheckActivity extends Activity {

	private static final String SERVICE_CHECK_ERROR_CODE = "SERVICE_CHECK_ERROR_CODE";
	private static final String SERVICE_CHECK_EXCEPTION_MSG = "SERVICE_CHECK_EXCEPTION_MSG";
	private static final String SERVICE_CHECK_MARKET_URL_STR_FOR_THIS_PHONE = "SERVICE_CHECK_MARKET_URL_STR_FOR_THIS_PHONE";
	private static final String SERVICE_CHECK_URL_STR = "SERVICE_CHECK_URL_STR";

	/**
	 * Dialog ids passed to showDialog; ServiceCheckHandler shows DLG_SERVICE_ERROR as well.
	 */
	private static final int DLG_FORCE_UPDATE = 9901;
	private static final int DLG_APP_UPDATE_AVAILABLE = 9902;
	private static final int DLG_NO_LONGER_SUPPORTED = 9903;
	private static final int DLG_NO_APP_FOR_THIS_PHONE = 9904;
	static final int DLG_SERVICE_ERROR = 9905;

	/**
	 * When true, onResume starts a check even if AppUtils.isServerCheckDue is false.
	 */
	protected boolean forceServiceCheck = false;

	/**
	 * Exception text, appended to the service error message only when showDebugException is set;
	 * written by ServiceCheckHandler and by the JSON failure path.
	 */
	String serviceCheckExceptionMsg;
	/**
	 * Code shown in the service error dialog: 101 task exception, 102 null response, 103 JSON
	 * error, 1001 no JSON object, 1002 no usable entry for this SDK level; -1 until a failure.
	 */
	int errorCode = -1;
	/**
	 * Store URL from the server's appurl entry for this SDK level, opened by AnotherAppListener
	 * and kept in the instance state for the dialog's button.
	 */
	String marketUrlForThisPhone;
	private String serviceCheckUrl;

	private boolean showDebugException;

	/**
	 * Cleared when a response is handled but left in place when cancelled in onPause, which is why
	 * onResume also treats a cancelled task as replaceable.
	 */
	private ServiceCheckTask serviceCheckTask;

	/**
	 * One handler per instance; restoreTask attaches a retained task to it so replies reach the
	 * live activity.
	 */
	private final Handler serviceCheckHandler = new ServiceCheckHandler(this);

	/**
	 * Constructor.
	 */
	public ServiceCheckActivity() {
	}

	/**
	 * Called automatically whenever a dialog created by this class is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Filled on every show because the dialog object is reused and errorCode may have changed;
		// example: code 103 with debug off gives the format with 103 and an empty detail.
		switch (id) {
		case DLG_SERVICE_ERROR:
			((AlertDialog) dialog).setMessage(getResources().getString(
					R.string.dlg_service_error_msg_fmt,
					errorCode,
					(showDebugException && serviceCheckExceptionMsg != null) ? serviceCheckExceptionMsg
							: ""));
			break;
		default:
			super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DLG_FORCE_UPDATE:
			dialog = createForceUpdateDialog();
			break;
		case DLG_APP_UPDATE_AVAILABLE:
			dialog = createAppUpdateDialog();
			break;
		case DLG_NO_LONGER_SUPPORTED:
			dialog = createNotSupportedDialog();
			break;
		case DLG_NO_APP_FOR_THIS_PHONE:
			dialog = createAnotherAppDialog();
			break;
		case DLG_SERVICE_ERROR:
			dialog = createServiceErrorDialog();
			break;
		}

		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}

		return dialog;

	}

	/**
	 * Subclasses get turnOnDialogRunningFlag before any service check dialog appears, so they can
	 * mark the dialog as running first.
	 */
	void showDialogAndReset(int id) {
		turnOnDialogRunningFlag();
		showDialog(id);
	}

	void handleServiceCheckResponse(String jsonStr) {
		Log.i("EUActivity", "handleServiceCheckResponse: " + jsonStr);
		// Clearing the task lets a later onResume start a fresh check; the language preference is
		// reloaded before any dialog below is built.
		serviceCheckTask = null;

		AppUtils.loadLanguagePreference(this);

		Resources r = getResources();
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isIpv6 = sharedPref.getBoolean(
				"isIpv6ServiceCheckConnection", false);

		if (jsonStr != null) {
			// localeCode reduces the locale to en, zh_TW or zh_CN, the keys used for warning
			// pages.
			String locale = localeCode(getResources().getConfiguration().locale);
			try {
				JSONObject object = null;
				// The first JSONObject in the body is used, values before it skipped and anything
				// after it ignored; a body without an object leaves object null, reported as 1001.
				JSONTokener tokener = new JSONTokener(jsonStr);
				while (tokener.more()) {
					object = null;
					Object o = tokener.nextValue();
					if (o instanceof JSONObject) {
						object = ((JSONObject) o);
						break;
					}
				}

				if (object == null) {
					errorCode = 1001;
					showDialogAndReset(DLG_SERVICE_ERROR);
				} else {

					// a missing "supportos" object is reported as a processing error
					JSONObject supportosObject = object
							.getJSONObject("supportos");
					String supportStr = null;
					try {
						// Entries are keyed by the decimal SDK level, such as "19"; a missing key
						// is not an error and moves on to the appurl and newOsWarning checks.
						supportStr = supportosObject.getString(Integer
								.toString(Build.VERSION.SDK_INT));
					} catch (JSONException e) {
						;
					}

					if (supportStr != null) {
						// Any value other than Y, in either case, means this OS level is no longer
						// supported.
						boolean val = supportStr.compareToIgnoreCase("Y") == 0;
						if (!val) {
							showDialogAndReset(DLG_NO_LONGER_SUPPORTED);
							return;
						}

						// If the package info cannot be read, versionCode stays -1, below any
						// non-negative minimum, so the force update dialog follows.
						int versionCode = -1;
						try {
							PackageInfo packageInfo = getPackageManager()
									.getPackageInfo(getPackageName(),
											PackageManager.GET_META_DATA);
							versionCode = packageInfo.versionCode;
						} catch (PackageManager.NameNotFoundException e) {
							;
						}

						// Example: installed 5, min 4, latest 6 gives the optional update dialog;
						// installed 6 ends with RESULT_OK. A missing key throws and is reported as
						// 103.
						int minVersion = object.getInt("minsupportappver");
						if (versionCode < minVersion) {
							showDialogAndReset(DLG_FORCE_UPDATE);
							return;
						}

						int latestVersion = object.getInt("latestappver");
						// Recorded after the minimum check passes, so a forced update or
						// unsupported OS is not saved as a completed check.
						AppUtils.saveLastServerCheck(this,
								System.currentTimeMillis());
						if (versionCode < latestVersion) {
							showDialogAndReset(DLG_APP_UPDATE_AVAILABLE);
							return;
						}

						finishWithResult(false);
						return;
					}

					// With no supportos entry for this SDK level, an appurl entry for it means
					// another build serves this device.
					String appUrlStr = null;
					try {
						JSONObject urlObject = object.getJSONObject("appurl");
						appUrlStr = urlObject.getString(Integer
								.toString(Build.VERSION.SDK_INT));
					} catch (JSONException e) {
						;
					}

					if (appUrlStr != null) {
						marketUrlForThisPhone = appUrlStr;
						showDialogAndReset(DLG_NO_APP_FOR_THIS_PHONE);
						return;
					}

					String warningStr = null;
					try {
						JSONObject warningObject = object
								.getJSONObject("newOsWarning")
								.getJSONObject(
										Integer.toString(Build.VERSION.SDK_INT));
						warningStr = warningObject.getString(locale);
					} catch (JSONException e) {
						;
					}

					// A warning for this SDK level wins; otherwise the "*" entry applies to every
					// level, still chosen by locale.
					if (warningStr == null) {
						try {
							JSONObject warningObject = object.getJSONObject(
									"newOsWarning").getJSONObject("*");
							warningStr = warningObject.getString(locale);
						} catch (JSONException e) {
							;
						}
					}

					if (warningStr != null) {
						AppUtils.saveLastServerCheck(this,
								System.currentTimeMillis());
						// The warning value is a path appended to the static domain, fetched over
						// plain HTTP; the IPv6 preference picks which domain resource is used.
						String fullUrl = isIpv6 ? "http://"
								+ r.getString(R.string.param_static_url_domain)
								+ warningStr
								: "http://"
										+ r.getString(R.string.param_static_url_domain_ipv4)
										+ warningStr;
						showWarning(fullUrl, false);
						return;
					}

					errorCode = 1002;
					showDialogAndReset(DLG_SERVICE_ERROR);
				}

			} catch (JSONException ex) {
				Log.e("EUActivity", "????11");
				// A missing required key, such as supportos or minsupportappver, or a value of the
				// wrong type ends here; the exception text is kept for the debug display.
				errorCode = 103;
				serviceCheckExceptionMsg = ex.toString();
				showDialogAndReset(DLG_SERVICE_ERROR);
			}
		} else {
			errorCode = 102;
			showDialogAndReset(DLG_SERVICE_ERROR);
		}

	}

	private void showWarning(String fullUrl, boolean finish) {
		Log.i("EUActivity", "showWarning: " + fullUrl);
		new RequestTask(this, createHttpClient(false), fullUrl, finish)
				.execute();
	}

	void openMarketUrl(String url) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List<ResolveInfo> resinfos = getPackageManager()
				.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
		if (resinfos.size() == 0) {
			// No app handles market:// links, fall back to the web store
			String webStoreUrl = url.replace("market://", "http://market.android.com/");
			intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(webStoreUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		startActivity(intent);
		// Opening the store ends the check as cancelled, which also runs the subclass's
		// onNotSupported.
		finishWithResult(true);
	}

	/**
	 * Each dialog builder reloads the language preference before reading strings, and none is
	 * cancelable, so back cannot dismiss it and leave the check undecided.
	 */
	protected Dialog createForceUpdateDialog() {
		AppUtils.loadLanguagePreference(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dlg_force_app_update_title);
		builder.setMessage(R.string.dlg_force_app_update_msg);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dlg_force_app_update_pos,
				new ForceUpdateListener(this));
		return builder.create();
	}

	protected void openMarketPage() {
		String url = "market://details?id=" + getPackageName();
		openMarketUrl(url);
	}

	protected Dialog createAppUpdateDialog() {
		AppUtils.loadLanguagePreference(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dlg_app_update_available_title);
		builder.setMessage(R.string.dlg_app_update_available_msg);
		builder.setCancelable(false);
		// The positive button postpones and ends with RESULT_OK; the negative one opens the store
		// page.
		builder.setPositiveButton(R.string.dlg_app_update_available_pos,
				new UpdateLaterListener(this));
		builder.setNegativeButton(R.string.dlg_app_update_available_neg,
				new UpdateNowListener(this));
		return builder.create();
	}

	protected Dialog createNotSupportedDialog() {
		AppUtils.loadLanguagePreference(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dlg_not_support_title);
		builder.setMessage(R.string.dlg_not_support_msg);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dlg_not_support_pos,
				new NotSupportedListener(this));
		return builder.create();
	}

	protected Dialog createAnotherAppDialog() {
		AppUtils.loadLanguagePreference(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dlg_another_app_for_this_phone_title);
		builder.setMessage(R.string.dlg_another_app_for_this_phone_msg);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dlg_another_app_for_this_phone_pos,
				new AnotherAppListener(this));
		return builder.create();
	}

	protected Dialog createServiceErrorDialog() {
		AppUtils.loadLanguagePreference(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dlg_service_error_title);
		// The format string is a placeholder here; onPrepareDialog replaces it with the filled-in
		// message before each show.
		builder.setMessage(R.string.dlg_service_error_msg_fmt);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dlg_service_error_pos,
				new ServiceErrorListener(this));
		return builder.create();
	}

	protected abstract void onServiceError();

	/**
	 * Examples: zh with CN gives zh_CN; zh with TW, HK or no country gives zh_TW; any other
	 * language gives en.
	 */
	protected String localeCode(Locale l) {
		String language = l.getLanguage();
		String country = l.getCountry();

		if (language.compareTo("zh") == 0) {
			if (country.compareTo("CN") == 0) {
				return "zh_CN";
			} else {
				return "zh_TW";
			}
		}

		return "en";
	}

	/**
	 * SSL is used for the service check in onResume and a plain client for warning pages; both
	 * share the params and user agent from AppUtils.
	 */
	protected DefaultHttpClient createHttpClient(boolean useSsl) {
		HttpParams params = AppUtils.createHttpParams(this);
		HttpProtocolParams.setUserAgent(params, AppUtils.getUserAgent(this));

		if (useSsl) {
			return new SslHttpClient(this, params);
		} else {
			return new DefaultHttpClient(params);
		}

	}

	protected void saveTask(RetainedState s) {
		if (serviceCheckTask != null) {
			s.serviceCheckTask = serviceCheckTask;
		}
	}

	/**
	 * Re-attaching gives the retained task this instance's handler so its result reaches the new
	 * activity, not the destroyed one.
	 */
	protected void restoreTask(RetainedState s) {
		if (s.serviceCheckTask != null) {
			serviceCheckTask = s.serviceCheckTask;
			serviceCheckTask.attach(serviceCheckHandler, this);
		}
	}

	protected abstract boolean isDialogRunning();

	/**
	 * Sets RESULT_OK when the check passed and RESULT_CANCELED otherwise; it does not finish the
	 * activity itself, and when cancelled onNotSupported runs after the result is set.
	 */
	protected void finishWithResult(boolean cancelled) {
		turnOffDialogRunningFlag();

		super.setResult(cancelled ? RESULT_CANCELED : RESULT_OK);

		if (cancelled) {
			onNotSupported();
		}
	}

	protected abstract void onNotSupported();

	/**
	 * With a null page nothing is opened, but the check still finishes. btn_action is 0 when
	 * finishing and 1 otherwise.
	 */
	public void openLocalUrl(String pageHtml, boolean finish,
			int resultCode, Exception exception) {
		AppUtils.loadLanguagePreference(this);

		if (pageHtml != null) {
			Intent intent = new Intent(getApplicationContext(),
					WebViewActivity.class);
			intent.putExtra("gov.hk.ogcio.tellme1823.extra.url", pageHtml);
			intent.putExtra("gov.hk.ogcio.tellme1823.extra.is_local", true);

			if (finish) {
				intent.putExtra("gov.hk.ogcio.tellme1823.extra.btn_action", 0);
			} else {
				intent.putExtra("gov.hk.ogcio.tellme1823.extra.btn_action", 1);
			}
			startActivity(intent);
		}

		// A finishing page ends the check as cancelled, which calls onNotSupported; otherwise the
		// check ends with RESULT_OK.
		finishWithResult(finish);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.loadLanguagePreference(this);

		super.onCreate(savedInstanceState);

		Resources r = getResources();

		// These values let the service error and another-app dialogs be rebuilt with the same
		// code, detail and URL after recreation.
		if (savedInstanceState != null) {
			errorCode = savedInstanceState.getInt(SERVICE_CHECK_ERROR_CODE);
			serviceCheckExceptionMsg = savedInstanceState
					.getString(SERVICE_CHECK_EXCEPTION_MSG);
			marketUrlForThisPhone = savedInstanceState
					.getString(SERVICE_CHECK_MARKET_URL_STR_FOR_THIS_PHONE);
			serviceCheckUrl = savedInstanceState
					.getString(SERVICE_CHECK_URL_STR);
		}

		RetainedState retainedState = (RetainedState) getLastNonConfigurationInstance();
		if (retainedState != null) {
			restoreTask(retainedState);
		}

		serviceCheckUrl = r.getString(R.string.param_service_check_url);

		showDebugException = r
				.getBoolean(R.bool.param_debug_show_exception);
	}

	/**
	 * Called right before a service check dialog is shown.
	 */
	protected abstract void turnOnDialogRunningFlag();

	protected abstract void turnOffDialogRunningFlag();

	@Override
	public Object onRetainNonConfigurationInstance() {
		RetainedState s = new RetainedState(this);
		saveTask(s);
		return s;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(SERVICE_CHECK_ERROR_CODE, errorCode);
		outState.putString(SERVICE_CHECK_EXCEPTION_MSG,
				serviceCheckExceptionMsg);
		outState.putString(SERVICE_CHECK_MARKET_URL_STR_FOR_THIS_PHONE,
				marketUrlForThisPhone);
		outState.putString(SERVICE_CHECK_URL_STR,
				serviceCheckUrl);
	}

	@Override
	protected void onResume() {
		Log.i("EUActivity", "onResume");
		super.onResume();

		// A new check starts when one is due or forced and no live task exists; since onPause
		// cancels the task, a resume after a pause starts over if still due or forced.
		if ((AppUtils.isServerCheckDue(this) || forceServiceCheck)
				&& (serviceCheckTask == null || serviceCheckTask.isCancelled())) {
			serviceCheckTask = new ServiceCheckTask(serviceCheckHandler,
					createHttpClient(true), serviceCheckUrl, this);
			serviceCheckTask.execute();
			Log.i("EUActivity", "m_serviceCheckTask.execute()");
		}
	}

	protected abstract void onMessageProcessed();

	@Override
	protected void onPause() {
		Log.i("EUActivity", "onPause");
		super.onPause();

		cancelServiceCheck();
	}

	protected void cancelServiceCheck() {
		if (serviceCheckTask != null) {
			Log.i("EUActivity", serviceCheckTask.getStatus().toString());
			serviceCheckTask.cancel(true);
		} else {
			Log.i("EUActivity", "m_serviceCheckTask is null");
		}
	}

	protected boolean isServiceCheckRunning() {
		return serviceCheckTask != null && !serviceCheckTask.isCancelled();
	}

}
