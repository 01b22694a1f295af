/*
 * Base preference screen that asks a server whether this app and OS version may run. onResume
 * starts a ServiceCheckTask when a check is due or forced, and its result comes back through the
 * handler. parseServiceResponse then picks one outcome: proceed, forced or optional update,
 * unsupported OS, another app's store link, a notice page, or an error dialog with a code. Dialogs
 * are built by id in onCreateDialog; the subclass's dialog-running flag is switched on before each
 * one shows and off when its button leads on. The running task survives configuration changes
 * through RetainedServiceCheck, while the error code, message and URLs are kept in the instance
 * Bundle.
 */
package gov.hk.ogcio.tellme1823;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import gov.hk.ogcio.tellme1823.tasks.RequestTask;
import gov.hk.ogcio.tellme1823.tasks.ServiceCheckTask;

import java.util.List;
import java.util.Locale;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Basic implementation of a PreferenceActivity to perform server updated check.
 */
public abstract class ServiceCheckPreferenceActivity extends PreferenceActivity {
    /**
     * These ids are passed to showDialog and switched on in onCreateDialog and onPrepareDialog, so
     * they must stay distinct from any dialog ids a subclass uses.
     */
    protected static final int DLG_SERVICE_UPDATE = 9901;
    protected static final int DLG_APP_UPDATE = 9902;
    protected static final int DLG_NOT_SUPPORT = 9903;
    /**
     * In onCreateDialog, DLG_SERVICE_ERROR builds the other-app dialog, while
     * DLG_SERVICE_ERROR_FOR_ANOTHER_APP builds the generic service error dialog that shows the
     * error code.
     */
    protected static final int DLG_SERVICE_ERROR = 9904;
    protected static final int DLG_SERVICE_ERROR_FOR_ANOTHER_APP = 9905;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SERVICE_CHECK_ERROR_CODE_KEY = "SERVICE_CHECK_ERROR_CODE";
    private static final String SERVICE_CHECK_EXCEPTION_MSG_KEY = "SERVICE_CHECK_EXCEPTION_MSG";
    private static final String SERVICE_CHECK_MARKET_URL_STR_FOR_THIS_PHONE_KEY = "SERVICE_CHECK_MARKET_URL_STR_FOR_THIS_PHONE";
    private static final String SERVICE_CHECK_URL_STR_KEY = "SERVICE_CHECK_URL_STR";

    /**
     * When true, onResume starts a check even if AppUtils reports that none is due.
     */
    protected boolean forceServiceCheck = false;

    /**
     * Read from resources in onCreate and passed to each new ServiceCheckTask.
     */
    private String serviceCheckUrl;

    /**
     * Stays -1 until a failure sets it: 101 for a task failure, 102 for a null response, 103 for a
     * JSON error, 1001 when the text holds no JSON object and 1002 when no rule matched.
     * onPrepareDialog formats it into the error message.
     */
    int serviceCheckErrorCode = -1;

    /**
     * Shown in the error dialog only when showDebugException is true.
     */
    String serviceCheckExceptionMsg;

    /**
     * Store link taken from the response's appurl entry and opened by the other-app dialog's
     * button.
     */
    String marketUrlForThisPhone;

    /**
     * Non-null while a check is pending; parseServiceResponse clears it, and onResume replaces it
     * only when it is null or cancelled.
     */
    private ServiceCheckTask serviceCheckTask;

    private boolean showDebugException;

    /**
     * Receives the task's results; the task gets this handler in onResume or, after a
     * configuration change, through restoreServiceCheckTask. msg.obj holds the response String on
     * success and an Exception or null on failure.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case 8801: // service check response received
                final String response = (String) msg.obj;
                // A finishing activity skips parsing, so no dialog is opened on an activity that
                // is going away.
                if (!ServiceCheckPreferenceActivity.this.isFinishing())
                    parseServiceResponse(response);
                break;

            case 8802: // service check failed
                // A failure without an exception stores an empty message rather than null.
                if (msg.obj != null)
                    serviceCheckExceptionMsg = ((Exception) msg.obj).toString();
                else
                    serviceCheckExceptionMsg = "";
                serviceCheckErrorCode = 101;
                if (!ServiceCheckPreferenceActivity.this.isFinishing())
                    showErrorDialog(DLG_SERVICE_ERROR_FOR_ANOTHER_APP);
                break;
            }
            // Runs after every message, including unknown what values and messages to a finishing
            // activity, so the subclass view is refreshed each time.
            updateView();
        }
    };

    @Override
    protected void onPause() {
        Log.i("EUPreferenceActivity", "onPause");

        super.onPause();

        // Leaving the foreground cancels a pending check; the cancelled task stays referenced, so
        // the next onResume sees isCancelled and starts a fresh one when a check is due.
        cancelServiceCheck();
    }

    /**
     * The rules are tried in order and the first match decides: a supportos entry for this SDK
     * level, then an appurl entry, then a newOsWarning notice, and otherwise error 1002. Example:
     * SDK 19, supportos {"19":"Y"}, minsupportappver 5, latestappver 7 and versionCode 6 give no
     * forced update; the check time is saved, then DLG_APP_UPDATE shows because 6 < 7.
     */
    private void parseServiceResponse(final String response) {
        // Clearing the task marks the check as done, so onResume may start another one later.
        serviceCheckTask = null;

        AppUtils.loadLanguagePreference(this);

        final Resources resource = getResources();
        // Chooses which static domain resource the notice page URL is built on.
        final boolean isServiceCheckUsingIpv6 = PreferenceManager
                .getDefaultSharedPreferences(this).getBoolean(
                        "isIpv6ServiceCheckConnection", false);

        if (response != null) { // Perform server update check
            final String languageCode = getLanguageCode(getResources()
                    .getConfiguration().locale);
            // A missing or mistyped required key (supportos, minsupportappver, latestappver)
            // throws JSONException into the outer catch, which gives code 103 with the exception
            // text; the optional lookups have their own catches.
            try {
                final JSONTokener tokener = new JSONTokener(response);
                JSONObject serviceCheckRsp = null;
                // Takes the first JSON object in the text and skips any values before it; text
                // that holds no object gives code 1001.
                while (tokener.more()) {
                    final Object object = tokener.nextValue();
                    if (object instanceof JSONObject) {
                        serviceCheckRsp = (JSONObject) object;
                        break;
                    }

                }
                if (serviceCheckRsp == null) {
                    serviceCheckErrorCode = 1001;
                    showErrorDialog(DLG_SERVICE_ERROR_FOR_ANOTHER_APP);
                    return;
                }

                String supportStr = null;

                final JSONObject supportObj = serviceCheckRsp
                        .getJSONObject("supportos");
                // With no entry for this SDK level, supportStr stays null, meaning the OS is not
                // listed, and the appurl and notice rules get their turn.
                try {
                    supportStr = supportObj.getString(Integer
                            .toString(Build.VERSION.SDK_INT));
                } catch (final JSONException e) {
                    // support
                }
                if (supportStr != null) // This OS version is listed
                {
                    // Only "Y", in any case, counts as supported; any other value, such as "N",
                    // shows the not-supported dialog.
                    final boolean appSupport = supportStr.compareToIgnoreCase("Y") == 0;
                    if (appSupport) {

                        // Stays -1 if the package lookup fails, which is below any non-negative
                        // minimum and so forces the update dialog.
                        int appVersionCode = -1;

                        try {
                            final PackageInfo packageInfo = getPackageManager()
                                    .getPackageInfo(getPackageName(),
                                            PackageManager.GET_META_DATA);
                            appVersionCode = packageInfo.versionCode;
                        } catch (final PackageManager.NameNotFoundException e) {
                            // Nothing to do, and this exception should never
                            // occur
                        }

                        final int minSupportAppVer = serviceCheckRsp
                                .getInt("minsupportappver");
                        if (appVersionCode < minSupportAppVer) {
                            showErrorDialog(DLG_SERVICE_UPDATE);
                            return;
                        }

                        final int latestAppVer = serviceCheckRsp
                                .getInt("latestappver");
                        // In the supported path, the check time is saved only after the minimum
                        // version passes, so a forced update records no check.
                        AppUtils.saveLastServerCheck(this,
                                System.currentTimeMillis());
                        if (appVersionCode < latestAppVer) {
                            showErrorDialog(DLG_APP_UPDATE);
                            return;
                        }
                        // false gives RESULT_OK without calling onProceed.
                        finishWithResult(false);
                        return;
                    } else {
                        showErrorDialog(DLG_NOT_SUPPORT);
                        return;
                    }

                }

                String marketUrlStr = null;
                // Unlike supportos, a missing appurl object is caught here as well, so its absence
                // only moves on to the notice rule.
                try {
                    final JSONObject appUrlObj = serviceCheckRsp
                            .getJSONObject("appurl");
                    marketUrlStr = appUrlObj.getString(Integer
                            .toString(Build.VERSION.SDK_INT));
                } catch (final JSONException e) {
                    // support
                }
                if (marketUrlStr != null) // for ANOTHER app
                {
                    // Kept for the other-app dialog's button and saved across recreation through
                    // the Bundle.
                    marketUrlForThisPhone = marketUrlStr;
                    showErrorDialog(DLG_SERVICE_ERROR);
                    return;

                }

                // The notice path is looked up by language code under this SDK level first; if
                // that lookup fails at any level, the "*" entry is tried next.
                String noticeMsgUrl = null;
                try {
                    final JSONObject NewOsMsgUrlObj = serviceCheckRsp
                            .getJSONObject("newOsWarning")
                            .getJSONObject(Integer.toString(Build.VERSION.SDK_INT));
                    noticeMsgUrl = NewOsMsgUrlObj.getString(languageCode);
                } catch (final JSONException e) {
                    // support
                }

                if (noticeMsgUrl == null) {
                    try {
                        final JSONObject NewOsMsgUrlObj = serviceCheckRsp
                                .getJSONObject("newOsWarning")
                                .getJSONObject("*");
                        noticeMsgUrl = NewOsMsgUrlObj.getString(languageCode);
                    } catch (final JSONException e) {
                        // support
                    }
                }

                if (noticeMsgUrl != null) {
                    AppUtils.saveLastServerCheck(this, System.currentTimeMillis());
                    String showNewsUrl = null;

                    if (isServiceCheckUsingIpv6) {
                        showNewsUrl = "http://"
                                + resource
                                        .getString(R.string.param_static_url_domain)
                                + noticeMsgUrl;
                    } else {
                        showNewsUrl = "http://"
                                + resource
                                        .getString(R.string.param_static_url_domain_ipv4)
                                + noticeMsgUrl;
                    }

                    // false marks the page as a remote one, not a local copy.
                    showWarning(showNewsUrl, false);
                    return;

                }

                serviceCheckErrorCode = 1002;
                showErrorDialog(DLG_SERVICE_ERROR_FOR_ANOTHER_APP);
                return;

            } catch (final JSONException e) {
                Log.e("EUPreferenceActivity", "????11");
                serviceCheckErrorCode = 103;
                serviceCheckExceptionMsg = e.toString();
                showErrorDialog(DLG_SERVICE_ERROR_FOR_ANOTHER_APP);
            }
        } else {
            // A null response string gives code 102.
            serviceCheckErrorCode = 102;
            showErrorDialog(DLG_SERVICE_ERROR_FOR_ANOTHER_APP);
        }
    }

    /**
     * Fetches the notice page through RequestTask with a non-SSL client, passing along this
     * activity and the local-copy flag.
     */
    private void showWarning(final String showNewsUrl,
            final boolean isLocalCopyWarningPage) {
        Log.i("EUPreferenceActivity", "showWarning: " + showNewsUrl);
        final RequestTask requestTask = new RequestTask(this,
                createHttpClient(false), showNewsUrl, isLocalCopyWarningPage);
        requestTask.execute();
    }

    /**
     * The dialog-running flag is turned on before the dialog shows.
     */
    private void showErrorDialog(final int dlgResId) {
        // The flag goes on before showDialog, so the subclass already sees a dialog as running
        // while it is built; each dialog's button turns it off, directly or through
        // finishWithResult.
        turnOnDialogRunningFlag();
        showDialog(dlgResId);
    }

    /**
     * Opens the link in a new task, then calls finishWithResult(true), which sets RESULT_CANCELED
     * and calls onProceed.
     */
    private void openUrl(final String urlStr) {
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
        app.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PackageManager packageManager = getPackageManager();
        // Fall back to the web store page if nothing handles the market link
        List<ResolveInfo> list = packageManager.queryIntentActivities(app,
                PackageManager.GET_RESOLVED_FILTER);
        if (list.size() == 0) {
            String url = urlStr.replace("market://",
                    "http://market.android.com/");
            app = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            app.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(app);
        finishWithResult(true);
    }

    /**
     * Derive the language code in the format used by the service.
     * 
     * @param locale
     *            The Locale to retrieve.
     * @return The derived language code.
     */
    protected String getLanguageCode(final Locale locale) {
        // Example: zh with CN gives "zh_CN"; zh with HK or with no country gives "zh_TW"; any
        // other language, such as fr, gives "en".
        final String lang = locale.getLanguage();
        final String country = locale.getCountry();
        if (lang.compareTo("zh") == 0) {
            return (country.compareTo("CN") == 0) ? "zh_CN" : "zh_TW";
        } else {
            return "en";
        }
    }

    /**
     * Create and configure an HttpClient instance.
     * 
     * @param allowSSL
     *            True if SSL is used.
     * @return The new instance of HttpClient.
     */
    protected DefaultHttpClient createHttpClient(final boolean allowSSL) {
        // Both clients get the app's HTTP parameters and user agent; the service check asks for
        // SslHttpClient and the notice page for a plain DefaultHttpClient.
        final HttpParams httpParams = AppUtils.createHttpParams(this);
        HttpProtocolParams.setUserAgent(httpParams,
                AppUtils.getUserAgent(this));

        if (allowSSL) {
            return new SslHttpClient(this, httpParams);
        } else {
            return new DefaultHttpClient(httpParams);
        }
    }

    /**
     * Called when the service check proceeds.
     */
    protected abstract void onProceed();

    /**
     * Prepare state within this Activity to be retained across a
     * configuration change.
     * 
     * @param serviceCheckTaskHolder
     *            The RetainedServiceCheck instance to hold the state.
     */
    protected void saveServiceCheckTask(final RetainedServiceCheck serviceCheckTaskHolder) {
        // Don't do anything if there is no task
        if (serviceCheckTask != null) {
            // With no task, the holder's field stays null, and restoreServiceCheckTask then adopts
            // nothing.
            serviceCheckTaskHolder.serviceCheckTask = serviceCheckTask;
        }
    }

    /**
     * Starts WebViewActivity on the given local page, if there is one, with btn_action 0 when
     * existsFinishingDialog is true and 1 otherwise; a null url only sets the result.
     */
    public void openLocalUrl(final String url, final boolean existsFinishingDialog,
            final int statusCode, final Exception exception) {
        AppUtils.loadLanguagePreference(this);

        if (url != null) {
            final Intent transferIntent = new Intent(getApplicationContext(),
                    WebViewActivity.class);
            transferIntent.putExtra("gov.hk.ogcio.tellme1823.extra.url", url);
            transferIntent.putExtra("gov.hk.ogcio.tellme1823.extra.is_local", true);

            if (existsFinishingDialog) {
                transferIntent.putExtra("gov.hk.ogcio.tellme1823.extra.btn_action", 0);
            } else {
                transferIntent.putExtra("gov.hk.ogcio.tellme1823.extra.btn_action", 1);
            }

            startActivity(transferIntent);
        }
        finishWithResult(existsFinishingDialog);
    }

    /**
     * Called when the service error dialog is dismissed.
     */
    protected abstract void onAbort();

    /**
     * Restore state to this Activity after being retained across a
     * configuration change.
     * 
     * @param retainedState
     *            The retained RetainedServiceCheck to restore this
     *            Activity's state from.
     */
    protected void restoreServiceCheckTask(final RetainedServiceCheck retainedState) {
        // Only a retained task is adopted and attached to this instance's handler; with none,
        // onResume starts a new check when one is due.
        if (retainedState.serviceCheckTask != null) {
            serviceCheckTask = retainedState.serviceCheckTask;
            serviceCheckTask.attach(handler, this);
        }
    }

    /**
     * Finish this Activity with a result.
     * 
     * @param existsFinishingDialog
     *            True if this Activity finishes from a Dialog.
     */
    protected void finishWithResult(final boolean existsFinishingDialog) {
        // The flag goes off first in every case. true gives RESULT_CANCELED and calls onProceed;
        // false gives RESULT_OK only. The activity is not finished here.
        turnOffDialogRunningFlag();
        
        setResult((existsFinishingDialog) ? RESULT_CANCELED : RESULT_OK);

        if (existsFinishingDialog) {
            onProceed();
        }
    }

    /**
     * Subclass hooks: the flag tracks whether a service check dialog is pending, and updateView is
     * called after every handler message.
     */
    protected abstract void turnOnDialogRunningFlag();

    protected abstract void turnOffDialogRunningFlag();

    protected abstract void updateView();

    /**
     * The dialog is not cancelable and has a single button, so the store link is the only way on;
     * openMarketPage then leads to onProceed through openUrl.
     */
    protected Dialog createForceUpdateDialog() {
        AppUtils.loadLanguagePreference(this);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_force_app_update_title);
        builder.setMessage(R.string.dlg_force_app_update_msg);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.dlg_force_app_update_pos,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int id) {
                        openMarketPage();
                    }
                });
        return builder.create();
    }

    /**
     * The positive button goes on with RESULT_OK and no onProceed; the negative button opens the
     * store page.
     */
    protected Dialog createUpdateAvailableDialog() {
        AppUtils.loadLanguagePreference(this);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.dlg_app_update_available_title);
        builder.setMessage(R.string.dlg_app_update_available_msg);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.dlg_app_update_available_pos,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int id) {
                        finishWithResult(false);
                    }
                });
        builder.setNegativeButton(R.string.dlg_app_update_available_neg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int id) {

                        openMarketPage();
                    }
                });
        return builder.create();
    }

    /**
     * Its button clears the flag and calls onProceed directly, without setting a result.
     */
    protected Dialog createNotSupportedDialog() {
        AppUtils.loadLanguagePreference(this);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_not_support_title);
        builder.setMessage(R.string.dlg_not_support_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dlg_not_support_pos,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int id) {
                        turnOffDialogRunningFlag();
                        onProceed();
                    }
                });
        return builder.create();
    }

    /**
     * Its button opens marketUrlForThisPhone; after recreation that value comes from the Bundle.
     */
    protected Dialog createOtherAppDialog() {
        AppUtils.loadLanguagePreference(this);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_another_app_for_this_phone_title);
        builder.setMessage(R.string.dlg_another_app_for_this_phone_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dlg_another_app_for_this_phone_pos,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int id) {
                        openUrl(marketUrlForThisPhone);
                    }
                });

        return builder.create();
    }

    /**
     * The message set here is the raw format string; onPrepareDialog replaces it with the
     * formatted code each time the dialog is shown. Its button ends in onAbort.
     */
    protected Dialog createServiceErrorDialog() {
        AppUtils.loadLanguagePreference(this);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_service_error_title);
        builder.setMessage(R.string.dlg_service_error_msg_fmt);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dlg_service_error_pos,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                            final int id) {
                        turnOffDialogRunningFlag();
                        onAbort();
                    }
                });
        return builder.create();
    }

    protected void openMarketPage() {
        // Open the store details page of this app
        openUrl("market://details?id=" + getPackageName());
    }

    protected void cancelServiceCheck() {
        // The reference is kept after cancel, so onResume can see isCancelled and start a new
        // task.
        if (serviceCheckTask != null) {
            Log.i("EUPreferenceActivity", serviceCheckTask.getStatus()
                    .toString());
            serviceCheckTask.cancel(true);
        } else
            Log.i("EUPreferenceActivity", "m_serviceCheckTask is null");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Called before super.onCreate so whatever language it applies is in place before the base
        // class and resources are used.
        AppUtils.loadLanguagePreference(this);
        super.onCreate(savedInstanceState);
        final Resources resources = getResources();

        // A recreated activity gets its error code, message and URLs back from the Bundle written
        // in onSaveInstanceState.
        if (savedInstanceState != null) {
            serviceCheckErrorCode = savedInstanceState
                    .getInt(SERVICE_CHECK_ERROR_CODE_KEY);
            serviceCheckExceptionMsg = savedInstanceState
                    .getString(SERVICE_CHECK_EXCEPTION_MSG_KEY);
            marketUrlForThisPhone = savedInstanceState
                    .getString(SERVICE_CHECK_MARKET_URL_STR_FOR_THIS_PHONE_KEY);
            serviceCheckUrl = savedInstanceState
                    .getString(SERVICE_CHECK_URL_STR_KEY);
        }

        // Restore service check state
        final Object nonConfigurationInstanceObj = getLastNonConfigurationInstance();
        if (nonConfigurationInstanceObj != null) {
            // The cast holds for what this class's onRetainNonConfigurationInstance returns, which
            // is a RetainedServiceCheck.
            final RetainedServiceCheck serviceCheckTaskHolder = (RetainedServiceCheck) nonConfigurationInstanceObj;
            restoreServiceCheckTask(serviceCheckTaskHolder);
        }

        // Read from resources on every creation, after the Bundle restore above.
        serviceCheckUrl = resources.getString(R.string.param_service_check_url);
        showDebugException = resources
                .getBoolean(R.bool.param_debug_show_exception);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        switch (id) {
        case DLG_SERVICE_UPDATE:
            dialog = createForceUpdateDialog();
            break;

        case DLG_APP_UPDATE:
            dialog = createUpdateAvailableDialog();
            break;

        case DLG_NOT_SUPPORT:
            dialog = createNotSupportedDialog();
            break;

        case DLG_SERVICE_ERROR:
            dialog = createOtherAppDialog();
            break;

        case DLG_SERVICE_ERROR_FOR_ANOTHER_APP:
            dialog = createServiceErrorDialog();
            break;
        }
        return (dialog == null) ? super.onCreateDialog(id) : dialog;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        switch (id) {
        // Each showing formats the current code and, when debug display is on, the exception text.
        // Example: code 102 with debug off gives the arguments 102 and "".
        case DLG_SERVICE_ERROR_FOR_ANOTHER_APP:
            String exceptionMsg = "";
            if (showDebugException && serviceCheckExceptionMsg != null)
                exceptionMsg = serviceCheckExceptionMsg;
            ((AlertDialog) dialog).setMessage(getResources().getString(
                    R.string.dlg_service_error_msg_fmt, serviceCheckErrorCode,
                    exceptionMsg));
            break;

        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    @Override
    protected void onResume() {
        Log.i("EUPreferenceActivity", "onResume");

        super.onResume();

        // A new task starts only when none is pending, so repeated resumes don't run two checks at
        // once; it uses the SSL client.
        if (AppUtils.isServerCheckDue(this) || forceServiceCheck) {

            // Perform service check
            if (serviceCheckTask == null || serviceCheckTask.isCancelled()) {

                serviceCheckTask = new ServiceCheckTask(handler,
                        createHttpClient(true), serviceCheckUrl, this);
                serviceCheckTask.execute();
            }
        }

    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Save the state of a running ServiceCheckTask
        final RetainedServiceCheck serviceCheckTaskHolder = new RetainedServiceCheck(
                this);
        // A holder is returned even when there is no task, and onCreate then restores nothing from
        // it.
        saveServiceCheckTask(serviceCheckTaskHolder);

        return serviceCheckTaskHolder;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SERVICE_CHECK_ERROR_CODE_KEY, serviceCheckErrorCode);
        outState.putString(SERVICE_CHECK_EXCEPTION_MSG_KEY,
                serviceCheckExceptionMsg);
        outState.putString(SERVICE_CHECK_MARKET_URL_STR_FOR_THIS_PHONE_KEY,
                marketUrlForThisPhone);
        outState.putString(SERVICE_CHECK_URL_STR_KEY, serviceCheckUrl);
    }

}
