package gov.hk.ogcio.tellme1823;

import android.preference.Preference;

class AboutPrefChangeListener implements Preference.OnPreferenceChangeListener {

	final AboutActivity activity;

	AboutPrefChangeListener(AboutActivity aboutActivity) {
		activity = aboutActivity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		AboutActivity.access$900(activity, preference,
				(String) newValue, activity.captchaTypeEntries, activity.captchaTypeEntryValues);
		return true;
	}
}
