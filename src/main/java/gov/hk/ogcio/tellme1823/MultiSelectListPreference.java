package gov.hk.ogcio.tellme1823;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class MultiSelectListPreference extends ListPreference 
{
	boolean[] checkedStates;
	
	public MultiSelectListPreference(Context context)
	{
		this(context, null);
	}
	
	public MultiSelectListPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// One checked flag is kept per entry (none while no entries are declared); setEntries
		// resizes the array whenever the entries change.
		checkedStates = new boolean[getEntries() == null ? 0 : getEntries().length];
	}	
	
	private void restoreCheckedStates() 
	{
		CharSequence[] entryValues = getEntryValues();
		// The stored value is a comma-joined list of entry values; an empty or missing value
		// yields null, which means nothing is checked. Flags left by a cancelled dialog are
		// cleared first.
		java.util.Arrays.fill(checkedStates, false);
		String[] allKeys = splitValues(getValue());
		
		if ((allKeys != null) && (allKeys.length > 0))
		{
			for (int i = 0; i < allKeys.length; i++) 
			{
				String val = allKeys[i].trim();
				for (int j = 0; j < entryValues.length; j++) 
				{
					CharSequence entry = entryValues[j];
					// Each stored key marks the first entry value equal to it after trimming; keys
					// with no match are ignored.
					if (entry.equals(val)) 
					{
						checkedStates[j] = true; 
						break;
					}
				}
			}
		}		
	}
	
	public static String[] splitValues(CharSequence value) 
	{
		return value == null || "".equals(value) ? null : ((String) value).split(",");
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) 
	{
		CharSequence[] entryValues = getEntryValues();
		
		if (positiveResult && entryValues != null) 
		{
			StringBuilder value = new StringBuilder();
			
			for (int i = 0; i < entryValues.length; i++) 
			{
				if(checkedStates[i]) 
					value.append(entryValues[i]).append(",");
			}
			
			// The change listener is given the string with its trailing comma, but the value that
			// gets saved has the last comma removed, e.g. "a,b," is stored as "a,b".
			if (callChangeListener(value.toString())) 
			{
				String itemsString = value.toString();
				if (itemsString.length() > 0)
					itemsString = itemsString.substring(0, itemsString.length() - ",".length());
				setValue(itemsString);
			}
		}
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();		
		
		if (entries == null || entryValues == null || entries.length != entryValues.length) 
			throw new IllegalStateException("ListPreference requires an entries array and an entryValues array which are both the same length");

		restoreCheckedStates();		
		builder.setMultiChoiceItems(entries, checkedStates, new MultiChoiceListener(this));		
	}

	@Override
	public void setEntries(CharSequence[] entries)
	{
		super.setEntries(entries);
		checkedStates = new boolean[entries.length];
	}
}
