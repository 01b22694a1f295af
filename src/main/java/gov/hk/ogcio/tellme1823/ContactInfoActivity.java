/*
 * Lets the user edit saved contact prefills (name, email, phone and preferred contact times) on a
 * preference screen, validating each change before it is stored. onCreate loads the screen, fills
 * each summary from the default SharedPreferences, registers this activity as the change listener,
 * and loads the messages properties used for error text. onPreferenceChange dispatches by key to a
 * validator that shows a Toast on failure, and a false result blocks the save. Contact times are
 * stored as comma-separated codes and shown as labels through two parallel resource arrays. An
 * options menu item opens confirmation dialog 401, and clearAllPrefills removes every prefill key
 * and rebuilds the screen.
 */
package gov.hk.ogcio.tellme1823;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.IOException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class ContactInfoActivity extends ServiceCheckPreferenceActivity
                                 implements Preference.OnPreferenceChangeListener {
    
    /**
     * Error texts keyed by name, loaded from a raw XML resource in onCreate and passed to the
     * AppUtils validators and the back-press check.
     */
    private Properties messages;
    private Pattern emailLengthPattern;
    private Pattern emailFormatPattern;
    private Pattern phonePattern;
    /**
     * Parallel arrays: contactTimeLabels[i] is the display text for contactTimeCodes[i], so both
     * resources must have the same order and length.
     */
    private String[] contactTimeLabels;
    private String[] contactTimeCodes;
    private int nameMaxLength = -1;
    private int maxUnsupportedChars = -1;
    /**
     * Set and cleared only by the two superclass hooks below, and carried across recreation
     * through the saved instance state.
     */
    private boolean euDialogRunning = false;


    /**
     * Codes are matched in the order given and unknown ones are skipped. For example, with codes
     * {"a","b","c"} and labels {"X","Y","Z"}, the value "c,a,q" gives the summary "Z, X". An empty
     * value gives an empty summary.
     */
    private void updateContactTimeSummary(final Preference pref, final String newVal,
                                          final String[] labels, final String[] codes) {
        final StringTokenizer tk = new StringTokenizer(newVal, ",");
        StringBuilder label = new StringBuilder();
        while (tk.hasMoreTokens()) {
            final String code = tk.nextToken();
            for (int i = 0 ; i < codes.length; i++) {
                if ( codes[i].compareTo(code) == 0 ) {
                    if (label.length() > 0) {label.append(", ");}
                    label.append( labels[i] );
                    break;
                }
            }
        }
        pref.setSummary( label.toString() );
    }
    
    
    /**
     * Validates the contact name; both limits are read from resources once
     * and cached, -1 meaning not yet loaded.
     */
    private boolean validateName(final String name) {
        boolean isValid = false;
        if (nameMaxLength < 0) {
            nameMaxLength = getResources().getInteger(R.integer.param_name_max_len);
        }
        if (maxUnsupportedChars < 0) {
            maxUnsupportedChars = getResources().getInteger(R.integer.param_max_unsupported_chars_to_report);
        }
        // Check the name against the length limit and unsupported characters.
        final String errorMsg = AppUtils.validateText(name, messages, nameMaxLength, maxUnsupportedChars);
        if (errorMsg != null) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }
        else {
            isValid = true;
        }
        return isValid;
    }
    
    
    /**
     * Validates the email address; the two patterns are compiled once and
     * reused.
     */
    private boolean validateEmail(final String emailAddress) {
        boolean isValid = false;
        
        if (emailLengthPattern == null) {
            emailLengthPattern = Pattern.compile(
                    getResources().getString(R.string.param_email_len_check_re),  Pattern.CASE_INSENSITIVE);
        }
        if (emailFormatPattern == null) {
            emailFormatPattern = Pattern.compile(
                    getResources().getString(R.string.param_email_format_check_re), Pattern.CASE_INSENSITIVE);
        }
        final String errorMsg = AppUtils.validateEmail(emailAddress, messages, emailLengthPattern, emailFormatPattern);
        if (errorMsg != null) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }
        else {
            isValid = true;
        }
        return isValid;
    }
    
        
    /**
     * Unlike the email patterns, the phone pattern is compiled without CASE_INSENSITIVE; it is
     * compiled once, and AppUtils' error text is shown as a Toast when the number fails.
     */
    private boolean validatePhone(final String phone) {
        boolean isValid = false;
        
        if (phonePattern == null) {
            phonePattern = Pattern.compile(getResources().getString(R.string.param_phone_check_re));
        }
        final String errorMsg = AppUtils.validatePhone(phone, messages, phonePattern);
        if (errorMsg != null) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }
        else {
            isValid = true;
        }
        return isValid;
    }
    
    
    /**
     * A missing contact time is rejected only when the phone summary is non-blank, so times are
     * required only alongside a phone number. Example: no times selected with a phone summary of "
     * " trims to empty and passes; with a number saved, the required-field message is shown and
     * false is returned.
     */
    private boolean validateContactTime(final String selectedContactTime) {
        boolean isValid = false;

        String errorMsg = AppUtils.validateRequired(selectedContactTime, messages);

        // Invalid contact time while a phone number is entered.
        if (errorMsg != null &&
            findPreference("phonePrefillPref").getSummary().toString().trim().length() > 0) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }
        // Valid contact time, or phone number is empty.
        else if (errorMsg == null ||
                 findPreference("phonePrefillPref").getSummary().toString().trim().length() <= 0) {
            isValid = true;
        }

        return isValid;
    }


    /**
     * The positive button has no listener, so it only closes the dialog; the negative button is
     * handled by a ContactInfoDialogListener given this activity.
     */
    private Dialog createClearPrefillsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_confirm_clear_all_prefills_title);
        builder.setMessage(R.string.dlg_confirm_clear_all_prefills_msg);
        builder.setPositiveButton(R.string.dlg_confirm_clear_all_prefills_pos, null);
        builder.setNegativeButton(R.string.dlg_confirm_clear_all_prefills_neg,
                                  new ContactInfoDialogListener(this));
        return builder.create();
    }
    
    
    // Clears all prefills and restarts this activity.
    final void clearAllPrefills() {
        // With these keys removed, onCreate falls back to the resource defaults for each summary.
        // commit writes synchronously, so the relaunched activity reads the cleared values;
        // finishing and then starting the same intent replaces this instance with a fresh screen.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.remove("namePrefillPref");
        edit.remove("emailPrefillPref");
        edit.remove("phonePrefillPref");
        edit.remove("cantactTimePrefillPref");
        edit.remove("enablePrefillPref");
        edit.commit();
        //refresh the whole ContactInfoActivity to show the cleared Prefills
        final Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
    
    
    /**
     * Reports quitapp as true to the caller; onAbort sends false. Both use RESULT_OK, so the
     * caller tells them apart only by the extra.
     */
    @Override
    protected void onProceed() {
        final Intent intent = new Intent();
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.quitapp", true);
        setResult(RESULT_OK, intent);
        finish();           
    }
    
    
    @Override
    protected void onAbort() {
        final Intent intent = new Intent();
        intent.putExtra("gov.hk.ogcio.tellme1823.extra.quitapp", false);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void turnOnDialogRunningFlag() {
        Log.i("ContactInfoActivity", "EUTurnOnDialogRunningFlag");
        euDialogRunning = true;
    }

    
    @Override
    protected void turnOffDialogRunningFlag() {
        Log.i("ContactInfoActivity", "EUTurnOffDialogRunningFlag");
        euDialogRunning = false;
    }


    /**
     * Nothing to refresh here; summaries are updated directly in onPreferenceChange.
     */
    @Override
    protected void updateView() {
    }

    
    @Override
    public void onBackPressed() {
        // Preference.toString() joins a preference's title and summary, so removing the title
        // leaves the summary text. Leaving is blocked with a Toast when the phone summary has text
        // but no contact time is shown. replaceFirst treats each title as a regular expression.
        final Resources r = getResources();
        final String phonePrefillTitle = r.getString(R.string.edt_pref_phone_prefill_title);
        final String contactTimeTitle = r.getString(R.string.list_pref_contact_time_prefill_title);
        final String phonePrefill = findPreference("phonePrefillPref").toString().trim();
        final String contactTime = findPreference("cantactTimePrefillPref").toString().trim();
        // Allow the user to skip if Phone number is empty.
        if (phonePrefill.replaceFirst(phonePrefillTitle, "").length() > 0
            && contactTime.replaceFirst(contactTimeTitle, "").length() <= 0) {
            Toast.makeText(this, messages.getProperty("err_msg_callyouat_missing"), Toast.LENGTH_SHORT).show();
        }
        else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any resource below is read.
        AppUtils.loadLanguagePreference(this);
        
        // Only the dialog flag is restored here; the preference values come back from
        // SharedPreferences.
        if (savedInstanceState != null) {
            // Restore some form states.
            euDialogRunning = savedInstanceState.getBoolean("EU_DIALOG_IS_RUNNING_FLAG");
        }
                
        final Resources r = getResources();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        contactTimeLabels = r.getStringArray(R.array.contact_time_entries);
        contactTimeCodes = r.getStringArray(R.array.contact_time_code_array);
        // This must come before the findPreference calls below, which return null until the XML
        // has been added.
        addPreferencesFromResource(R.xml.contact_info);
        
        setTitle(getResources().getString(R.string.app_contact_info_act_name));
        
        final Preference namePrefillPref = findPreference("namePrefillPref");
        // A preference does not show its saved value by itself, so each summary is set to the
        // stored value or to the resource default.
        namePrefillPref.setSummary(prefs.getString("namePrefillPref", r.getString(R.string.name_prefill_default)));
        namePrefillPref.setOnPreferenceChangeListener(this);
        
        final Preference emailPrefillPref = findPreference("emailPrefillPref");
        emailPrefillPref.setSummary(prefs.getString("emailPrefillPref", r.getString(R.string.email_prefill_default)));
        emailPrefillPref.setOnPreferenceChangeListener(this);
        
        final Preference phonePrefillPref = findPreference("phonePrefillPref");
        phonePrefillPref.setSummary(prefs.getString("phonePrefillPref", r.getString(R.string.phone_prefill_default)));
        phonePrefillPref.setOnPreferenceChangeListener(this);
         
        // The stored contact time is a code list, so it is turned into labels rather than shown
        // raw.
        final String initialContactTime = prefs.getString("cantactTimePrefillPref",
                                                              r.getString(R.string.contact_time_prefill_default));
        final Preference cantactTimePrefillPref = findPreference("cantactTimePrefillPref");
        updateContactTimeSummary(cantactTimePrefillPref, initialContactTime, contactTimeLabels, contactTimeCodes);
        cantactTimePrefillPref.setOnPreferenceChangeListener(this);
        
        // Loaded after the listeners are registered; the validators only run on later user edits,
        // by which time messages is set.
        messages = new Properties();
        try {
            messages.loadFromXML(getResources().openRawResource(R.raw.messages));
        }
        catch (InvalidPropertiesFormatException ex) {
            new RuntimeException(ex);
        }
        catch (IOException ex) {
            new RuntimeException(ex);
        }
   }


    /**
     * Id 401 is the clear-prefills confirmation opened from the options menu; other ids go to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        switch (id) {
            case 401 :
                dialog = createClearPrefillsDialog();
                break;

            default :
                // Nothing to do here.
                break;
        }

        return dialog == null ? super.onCreateDialog(id) : dialog;
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contact_info_menu, menu);
        return true;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        
        switch (item.getItemId()) {            
            case R.id.menu_clear_all_prefills :
                showDialog(401);
                break;
                
            default :
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    
    /**
     * Any key other than the four checked below is treated as valid. The String cast relies on
     * these preferences holding string values, which the summaries built in onCreate also assume.
     */
    public boolean onPreferenceChange(final Preference pref, final Object prefVal) {
        boolean ret = true;
                
        boolean isValidPref = true;
        final String newVal = (String) prefVal;
        
        // Check for each Preference
        if ("namePrefillPref".compareTo(pref.getKey()) == 0) {
            isValidPref = validateName(newVal);
        }
        else if ("emailPrefillPref".compareTo(pref.getKey()) == 0) {
            isValidPref = validateEmail(newVal);
        } 
        else if ("phonePrefillPref".compareTo(pref.getKey()) == 0) {
            isValidPref = validatePhone(newVal);
        }
        else if ("cantactTimePrefillPref".compareTo(pref.getKey()) == 0) {
            isValidPref = validateContactTime(newVal);
        }
                
        // An invalid value returns false, so the stored value is not changed; an invalid contact
        // time also reopens the same item through the screen.
        if ("cantactTimePrefillPref".compareTo(pref.getKey()) == 0) {
            if ( ! isValidPref) {
                final PreferenceScreen contactInfoPrefScrn = 
                                (PreferenceScreen) findPreference("contactInfoPrefScrn");
                // The preference's order is passed as its list position, which relies on getOrder
                // matching the item's row on this screen.
                contactInfoPrefScrn.onItemClick(null, null, pref.getOrder(), 0L);
                ret = false;
            }
            else {
                //update 'pref' with summary
                updateContactTimeSummary(pref, newVal, contactTimeLabels, contactTimeCodes);
            }
        }
        else if ( ! isValidPref) {
            ret = false;
        }
        else { // not a contact-time pref
           //update 'pref' with summary
           pref.setSummary(newVal);
        }
        
        return ret;
    }

    
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Save some form states.
        outState.putBoolean("EU_DIALOG_IS_RUNNING_FLAG", euDialogRunning);
        super.onSaveInstanceState(outState);
    }
}
