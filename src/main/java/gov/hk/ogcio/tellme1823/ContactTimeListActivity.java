/*
 * Shows the contact-time labels as a multiple-choice list, pre-checks the codes passed in the
 * intent, and returns the checked codes as a comma-separated string when the user presses back. A
 * read-only extra disables the list and skips the rule that a selection is required. Outside
 * read-only mode, at least one time must be chosen when the saved form's contactName is not blank.
 * Rows map to codes by index through two parallel resource arrays.
 */
package gov.hk.ogcio.tellme1823;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;
import java.util.StringTokenizer;

public class ContactTimeListActivity extends ListActivity {
    
    /**
     * Index i matches row i of the list built from contact_time_entries, so both arrays must share
     * order and length.
     */
    private String[] contactTimeCodes;
    private Properties messages;

    
    /**
     * Codes are joined in row order, not in the order they were tapped; for example, rows 0 and 2
     * checked give "code0,code2". setResult runs before super.onBackPressed so the result is set
     * when the activity finishes; when the Toast is shown instead, the activity stays open.
     */
    @Override
    public void onBackPressed() {        
        final ListView listView = getListView();
        int noOfItem = listView.getCount();
        
        final StringBuilder selectedTimes = new StringBuilder();
        for (int i = 0; i < noOfItem; i++) {
            if ( listView.isItemChecked(i) ) {
                if (selectedTimes.length() > 0) {selectedTimes.append(",");}
                selectedTimes.append( contactTimeCodes[i] );
            }
        }
                
        boolean isReadOnly = getIntent().getBooleanExtra("gov.hk.ogcio.tellme1823.extra.is_read_only", false);
        
        int phoneLength = 0;
        // Outside read-only mode, the length checked is that of the trimmed contactName from the
        // form state saved as tempForm.bin; a non-zero length makes a selection required.
        if (!isReadOnly) {
            // phoneLength is the length of the saved phone number; read-only
            // mode skips this check by leaving it 0.
            phoneLength = AppUtils.loadFormState(getBaseContext(), "tempForm.bin").contactName.toString().trim().length();
        }

        // Allow the user to skip if Phone number is empty.
        if (selectedTimes.length() <= 0 && phoneLength > 0) {
            Toast.makeText(this, messages.getProperty("err_msg_callyouat_missing"), Toast.LENGTH_SHORT).show();
        }
        else {
            final Intent intent = new Intent();
            intent.putExtra("gov.hk.ogcio.tellme1823.extra.contact_time_selected", selectedTimes.toString());
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.loadLanguagePreference(this);
                
        final Resources r = getResources();        
        setTitle(r.getString(R.string.contact_time_act_name));
        
        final String[] labels = r.getStringArray(R.array.contact_time_entries);
        // The built-in multiple-choice row layout draws the check boxes that CHOICE_MODE_MULTIPLE
        // tracks.
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        final ListView listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setEnabled(!getIntent().getBooleanExtra("gov.hk.ogcio.tellme1823.extra.is_read_only", false));
        this.contactTimeCodes = r.getStringArray(R.array.contact_time_code_array);
        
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
        
        // Checks come from the intent only on first creation; after recreation the ListView
        // restores its own checked rows.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            final String selectedTimes = 
                intent.getStringExtra("gov.hk.ogcio.tellme1823.extra.contact_time_selected");
            if ( null == selectedTimes || 0 >= selectedTimes.length()) { // no selected times
                return; // do nothing
            }    
            // Codes not found in contactTimeCodes are ignored.
            final StringTokenizer tk = new StringTokenizer(selectedTimes, ",");
            while(tk.hasMoreTokens()) {
                final String code = tk.nextToken();
                for (int i = 0 ; i < contactTimeCodes.length; i++) {
                    if ( contactTimeCodes[i].compareTo(code) == 0 ) {
                        listView.setItemChecked(i, true);
                        break;
                    }
                }
            }
            final boolean isReadOnly = 
                intent.getBooleanExtra("gov.hk.ogcio.tellme1823.extra.is_read_only", false);
            if (isReadOnly) {
                listView.setEnabled(false);
            }
        }
    }
}
