/*
 * Static helper that reads a boolean from the default shared preferences, giving defaultValue when
 * the key is absent.
 */
package prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads values from the default preferences.
 */
public final class PreferenceReader {

	private PreferenceReader() {
	}

	@SuppressWarnings("deprecation")
	public static boolean readBoolean(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}
}
