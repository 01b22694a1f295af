/*
 * Sets a preference's summary to the entry that matches the newly chosen captcha type value, and
 * returns true so the new value is saved.
 */
package gov.hk.ogcio.tellme1823;

import android.preference.Preference;

class CaptchaTypeChangeListener implements Preference.OnPreferenceChangeListener {

	final AboutActivity activity;

	CaptchaTypeChangeListener(AboutActivity aboutActivity) {
		activity = aboutActivity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		activity.setSummaryFromEntry(preference,
				(String) newValue, activity.captchaTypeEntries, activity.captchaTypeEntryValues);
		return true;
	}
}
