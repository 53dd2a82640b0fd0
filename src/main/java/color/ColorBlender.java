/*
 * Reads colours stored as ints in the default shared preferences and mixes them through AndroidX
 * ColorUtils; every member is static and the private constructor keeps the class from being
 * instantiated.
 */
package color;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.core.graphics.ColorUtils;

/**
 * Colours stored in the default preferences, and how they mix.
 */
public final class ColorBlender {

	private ColorBlender() {
	}

	@SuppressWarnings("deprecation")
	public static int resolveColor(Context context, String key, int defaultColor) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultColor);
	}

	/** Mixes color into base: ratio 0 gives base, 1 gives color. */
	public static int blend(int base, int color, float ratio) {
		return ColorUtils.blendARGB(base, color, ratio);
	}

	/** Lays the translucent overlay over base. */
	public static int composite(int base, int overlay) {
		// ColorUtils.compositeColors takes the foreground first, so the overlay is passed before
		// base.
		return ColorUtils.compositeColors(overlay, base);
	}
}
