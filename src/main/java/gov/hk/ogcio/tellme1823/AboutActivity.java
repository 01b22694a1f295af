/*
 * Shows an about and settings screen built from a preference XML resource. Clicking an entry opens
 * the survey in the in-app web view, opens a web page through a VIEW intent, or places a call
 * through a CALL intent. The language and captcha-type lists show their stored values as
 * summaries. The caller gets a result through onProceed or onAbort, which set a boolean quit-app
 * extra and finish; the back key takes the abort path. The euDialogRunning flag is saved and
 * restored across recreation, and a return from location settings with request code 8 restarts the
 * screen.
 */
package gov.hk.ogcio.tellme1823;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Registers itself as the click listener for most entries, so every such click is routed to
 * onPreferenceClick and sorted by key there.
 */
public class AboutActivity extends ServiceCheckPreferenceActivity implements Preference.OnPreferenceClickListener {
    private static final String TAG = "AboutActivity";
    String langValue;
    private LocationManager locationManager;
    private SharedPreferences preferences;
    private static final String KEY_PREF_HELP = "helpPref";
    private static final String KEY_PREF_COPYRIGHT = "copyrightPref";
    private static final String KEY_PREF_PRIVACY = "privacyPref";
    private static final String KEY_PREF_DISCLAIMER = "disclaimerPref";
    private static final String KEY_PREF_ACCESSIBILITY = "prefaccessibility";
    private static final String KEY_PREF_VISIT_1823_ONLINE = "visit1823OnlinePref";
    private static final String KEY_PREF_VISIT_GOVHK = "visitGovHKPref";
    private static final String KEY_PREF_CALL_1823 = "call1823Pref";
    private static final String KEY_PREF_LANG = "langPref";
    /**
     * Parallel arrays loaded in onCreate: the value at index i in langEntryValues is shown as the
     * text at index i in langEntries.
     */
    private String[] langEntries = null;
    private String[] langEntryValues = null;
    private static final String KEY_PREF_VERSION = "versionPref";
    private String captchaType = null;
    String[] captchaTypeEntries = null;
    String[] captchaTypeEntryValues = null;
    private static final String KEY_PREF_CAPTCHA_TYPE = "prefCaptchaType";
    /**
     * Set and cleared by the base-class hooks, written to the saved state and read back in
     * onCreate, so it survives a rotation or a process restore.
     */
    private boolean euDialogRunning = false;

    /**
     * Finds the stored value by linear search and shows the display text at the same index. For
     * example, with entryValues {"default","en"} and value "en", the loop stops at index 1 and the
     * summary becomes entries[1]. If nothing matches, index ends at entryValues.length and the
     * summary is left unchanged. The method relies on entries being at least as long as
     * entryValues.
     */
    void setSummaryFromEntry(Preference pref, String value, String[] entries, String[] entryValues) {
        int index = 0;
        while (index < entryValues.length && entryValues[index].compareTo(value) != 0) {
            index++;
        }
        if (index < entryValues.length) {
            pref.setSummary(entries[index]);
        }
    }

    /**
     * Reuses the launching intent so the new instance gets the same extras. It finishes first so
     * that only one copy stays on the back stack. The new onCreate reapplies the language and
     * rebuilds every summary.
     */
    final void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Serves dialog id 103. It loads the language first so the message and button labels come from
     * the chosen locale. Because it is not cancelable, the user must press one of the two buttons,
     * each wired to a listener that receives this activity.
     */
    private Dialog createLocationDisabledDialog() {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dlg_location_disabled_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dlg_location_disabled_pos, new AboutDismissListener(this));
        builder.setNegativeButton(R.string.dlg_location_disabled_neg, new AboutLocationSettingsListener(this));
        return builder.create();
    }

    /**
     * Serves dialog id 104 with the same message and labels as id 103, but with a different pair
     * of button listeners.
     */
    private Dialog createLocationDisabledDialogAlt() {
        AppUtils.loadLanguagePreference(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dlg_location_disabled_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dlg_location_disabled_pos, new DismissAboutDialogListener(this));
        builder.setNegativeButton(R.string.dlg_location_disabled_neg, new AboutLocationSettingsAgainListener(this));
        return builder.create();
    }

    /**
     * Uses request code 7, which onActivityResult passes to super. If no settings screen exists,
     * the exception is swallowed and nothing visible happens.
     */
    final void openLocationSettings() {
        try {
            startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 7);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Uses request code 8, which onActivityResult handles by restarting this screen.
     */
    final void openLocationSettingsAgain() {
        try {
            startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 8);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Both exits report RESULT_OK, so the caller tells them apart only by the quit-app extra: true
     * here, false in onAbort.
     */
    @Override // gov.hk.ogcio.tellme1823.ServiceCheckPreferenceActivity
    protected void onProceed() {
        Intent intent = new Intent();
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.quitapp", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override // gov.hk.ogcio.tellme1823.ServiceCheckPreferenceActivity
    protected void onAbort() {
        Intent intent = new Intent();
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.quitapp", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * This screen holds no view state that the base class would need refreshed.
     */
    @Override // gov.hk.ogcio.tellme1823.ServiceCheckPreferenceActivity
    protected void updateView() {
    }

    /**
     * Records that the base class's dialog is showing, so onSaveInstanceState can keep the fact
     * across recreation.
     */
    @Override // gov.hk.ogcio.tellme1823.ServiceCheckPreferenceActivity
    protected void turnOnDialogRunningFlag() {
        Log.i(TAG, "EUTurnOnDialogRunningFlag");
        this.euDialogRunning = true;
    }

    /**
     * Clears the EU dialog flag set by turnOnDialogRunningFlag.
     */
    @Override // gov.hk.ogcio.tellme1823.ServiceCheckPreferenceActivity
    protected void turnOffDialogRunningFlag() {
        Log.i(TAG, "EUTurnOffDialogRunningFlag");
        this.euDialogRunning = false;
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 8 is handled here. Every other code, including 7 from
        // openLocationSettings, goes to super.
        switch (requestCode) {
            case 8:
                if (this.locationManager != null) {
                    if (!this.locationManager.isProviderEnabled("gps") && !this.locationManager.isProviderEnabled("network")) {
                    }
                    // The restart happens whether or not either provider is enabled, as long as
                    // the location manager was obtained.
                    restartActivity();
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                return;
        }
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // Routes the back key through onAbort, so the caller receives quit-app false instead of a
        // plain cancel.
        onAbort();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language must be applied before the XML is inflated and the title is set, or those
        // strings would load in the system locale.
        AppUtils.loadLanguagePreference(this);
        if (savedInstanceState != null) {
            this.euDialogRunning = savedInstanceState.getBoolean("EU_DIALOG_IS_RUNNING_FLAG");
        }
        // "location" is the same key as Context.LOCATION_SERVICE.
        this.locationManager = (LocationManager) getSystemService("location");
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Resources res = getResources();
        addPreferencesFromResource(R.xml.about);
        setTitle(res.getString(R.string.info_act_name));
        findPreference(KEY_PREF_HELP).setOnPreferenceClickListener(this);
        findPreference("surveyPref").setOnPreferenceClickListener(this);
        Preference versionPref = findPreference(KEY_PREF_VERSION);
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Shows the installed versionName through a format string resource.
        versionPref.setSummary(res.getString(R.string.pref_version_summary_fmt, pkgInfo.versionName));
        findPreference(KEY_PREF_COPYRIGHT).setOnPreferenceClickListener(this);
        findPreference(KEY_PREF_PRIVACY).setOnPreferenceClickListener(this);
        findPreference(KEY_PREF_DISCLAIMER).setOnPreferenceClickListener(this);
        findPreference(KEY_PREF_ACCESSIBILITY).setSummary(res.getString(R.string.pref_accessibility_detail));
        findPreference(KEY_PREF_VISIT_1823_ONLINE).setOnPreferenceClickListener(this);
        findPreference(KEY_PREF_VISIT_GOVHK).setOnPreferenceClickListener(this);
        Preference callPref = findPreference(KEY_PREF_CALL_1823);
        // On devices without telephony, the call entry is greyed out, so a CALL intent can never
        // be sent from it.
        if (getPackageManager().hasSystemFeature("android.hardware.telephony")) {
            callPref.setOnPreferenceClickListener(this);
        } else {
            callPref.setEnabled(false);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // "default" is used when the user never chose a language. Its summary appears only if
        // "default" is one of the entry values.
        this.langValue = sp.getString(KEY_PREF_LANG, "default");
        Log.d("??????", this.langValue);
        this.langEntries = res.getStringArray(R.array.list_pref_lang_entries);
        this.langEntryValues = res.getStringArray(R.array.list_pref_lang_entryValues);
        // "text" is the fallback captcha type when none has been stored.
        this.captchaType = sp.getString(KEY_PREF_CAPTCHA_TYPE, "text");
        this.captchaTypeEntries = res.getStringArray(R.array.list_pref_captcha_type_entries);
        this.captchaTypeEntryValues = res.getStringArray(R.array.list_pref_captcha_type_entryValues);
        Preference langPref = findPreference(KEY_PREF_LANG);
        setSummaryFromEntry(langPref, this.langValue, this.langEntries, this.langEntryValues);
        // Language changes go to a separate listener that is given this activity.
        langPref.setOnPreferenceChangeListener(new LanguageChangeListener(this));
        Preference captchaTypePref = findPreference(KEY_PREF_CAPTCHA_TYPE);
        setSummaryFromEntry(captchaTypePref, this.captchaType, this.captchaTypeEntries, this.captchaTypeEntryValues);
        captchaTypePref.setOnPreferenceChangeListener(new CaptchaTypeChangeListener(this));
    }

    @Override // android.app.Activity
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Only ids 103 and 104 are built here. Any other id, or a null dialog, is left to the
        // framework's default.
        switch (id) {
            case 103:
                dialog = createLocationDisabledDialog();
                break;
            case 104:
                dialog = createLocationDisabledDialogAlt();
                break;
        }
        return dialog == null ? super.onCreateDialog(id) : dialog;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference) {
        String url;
        String action;
        Resources res = getResources();
        String key = preference.getKey();
        if ("surveyPref".compareTo(key) == 0) {
            String surveyURL = res.getString(R.string.pref_survey_url);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("gov.hk.ogcio.tellme1823.extra.url", surveyURL);
            intent.putExtra("gov.hk.ogcio.tellme1823.extra.btn_action", 2);
            startActivity(intent);
            return true;
        }
        if (KEY_PREF_HELP.compareTo(key) == 0) {
            url = res.getString(R.string.pref_help_url);
            action = "android.intent.action.VIEW";
        } else if (KEY_PREF_COPYRIGHT.compareTo(key) == 0) {
            url = res.getString(R.string.pref_copyright_url);
            action = "android.intent.action.VIEW";
        } else if (KEY_PREF_PRIVACY.compareTo(key) == 0) {
            url = res.getString(R.string.pref_privacy_url);
            action = "android.intent.action.VIEW";
        } else if (KEY_PREF_DISCLAIMER.compareTo(key) == 0) {
            url = res.getString(R.string.pref_disclaimer_url);
            action = "android.intent.action.VIEW";
        } else if (KEY_PREF_ACCESSIBILITY.compareTo(key) == 0) {
            url = null;
            action = null;
        } else if (KEY_PREF_VISIT_1823_ONLINE.compareTo(key) == 0) {
            url = res.getString(R.string.pref_visit_1823_online_url);
            action = "android.intent.action.VIEW";
        } else if (KEY_PREF_VISIT_GOVHK.compareTo(key) == 0) {
            url = res.getString(R.string.pref_visit_govhk_url);
            action = "android.intent.action.VIEW";
        } else if (KEY_PREF_CALL_1823.compareTo(key) == 0) {
            url = res.getString(R.string.pref_call_1823_url);
            // A CALL intent dials at once without a dialer confirmation, which is why it needs the
            // CALL_PHONE permission checked below.
            action = "android.intent.action.CALL";
        } else if (KEY_PREF_DISCLAIMER.compareTo(key) == 0) {
            url = res.getString(R.string.pref_disclaimer_url);
            action = "android.intent.action.VIEW";
        } else if (KEY_PREF_DISCLAIMER.compareTo(key) == 0) {
            url = res.getString(R.string.pref_disclaimer_url);
            action = "android.intent.action.VIEW";
        } else {
            url = null;
            action = null;
        }
        if (url != null && action != null) {
            // From Android 6 a call without the granted permission throws; ask for it first.
            if ("android.intent.action.CALL".equals(action) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && checkSelfPermission("android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                // Request code 0. This click ends without calling; once the permission is granted,
                // a later tap goes past this check and dials.
                requestPermissions(new String[]{"android.permission.CALL_PHONE"}, 0);
                return true;
            }
            // The URL comes from a string resource; for the call entry it is the dialing URI
            // passed to the CALL action.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(action, uri);
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override // android.app.Activity
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so the flag is in the bundle that onCreate later reads.
        outState.putBoolean("EU_DIALOG_IS_RUNNING_FLAG", this.euDialogRunning);
        super.onSaveInstanceState(outState);
    }
}
