/*
 * Shows the preference screen inflated from R.xml.preferences, whose edits are persisted to the
 * default shared preferences that the other screens read.
 */
package galnolix.games.kids.alphabet;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the default preferences that the other screens read.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
