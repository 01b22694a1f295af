package gov.hk.ogcio.tellme1823;

import android.preference.Preference;

/*
 * OnPreferenceChangeListener are triggered when the preference is about to change its value. This provides a chance for an application to verify that a new value is indeed valid as well as ensuring that any activities that need to be performed after the change (for example, redrawing aspects of the user interface) are done. Returning false will cause the preference NOT to persist the value allowing it to be canceled. Otherwise it will be persisted in SharedPreferences.
 */
class LanguageChangeListener implements Preference.OnPreferenceChangeListener {
	final AboutActivity aboutActivity;

	LanguageChangeListener(AboutActivity activity) {
		this.aboutActivity = activity;
	}

	/**
	 * newValue must be a String and langValue non-null. restartActivity runs before the value is
	 * persisted, because persisting happens only after this returns true.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Restarts only when the language value really changes. Returning true always keeps the
		// new value.
		if (((String)newValue).compareTo(aboutActivity.langValue) != 0)
			aboutActivity.restartActivity();
		
		return true;
	}
}
