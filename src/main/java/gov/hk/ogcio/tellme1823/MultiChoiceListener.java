/*
 * Copies each tick in a multi-choice dialog into the preference's checkedStates array, at the
 * index of the clicked item in the list.
 */
package gov.hk.ogcio.tellme1823;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	final MultiSelectListPreference preference;
	
	MultiChoiceListener(MultiSelectListPreference pref) {
		preference = pref;
	}
		
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		preference.checkedStates[which] = isChecked;
	}
}
