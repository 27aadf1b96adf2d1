/*
 * Shows the settings screen built from the preferences XML. PreferenceActivity saves the values to
 * the default shared preferences.
 */
package org.welranix.athantime.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import org.welranix.athantimetr.R;

/**
 * Settings; AthanTimeManager follows their changes.
 */
public class UserPreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
