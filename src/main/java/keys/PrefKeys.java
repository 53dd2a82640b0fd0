/*
 * Holds the keys under which the surface tint's on switch and its three colours are stored in the
 * default preferences.
 */
package keys;

/**
 * Keys of the surface tint in the default preferences.
 */
public final class PrefKeys {
	public static final String KEY_ENABLED = "surface_overlay_enabled";
	public static final String KEY_BLEND_COLOR = "surface_overlay_blend_color";
	public static final String KEY_OVERLAY_COLOR = "surface_overlay_color";
	public static final String KEY_SURFACE_COLOR = "surface_color";

	private PrefKeys() {
	}
}
