/*
 * Tints surface-coloured backgrounds by their elevation, based on stored preferences. The alpha
 * rises with the logarithm of elevation. It blends a chosen colour into the base and can add a
 * faint overlay on top.
 */
package ui.elevation;

import keys.PrefKeys;
import color.ColorBlender;
import prefs.PreferenceReader;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

public class SurfaceOverlayTinter {
	/**
	 * round(255 * 0.02) = round(5.1) = 5, a nearly transparent overlay alpha.
	 */
	private static final int OVERLAY_ALPHA = (int) Math
			.round(0xff * 0.02);

	private final boolean enabled;
	private final int blendColor;
	private final int overlayColor;
	private final int surfaceColor;
	private final float displayDensity;

	public SurfaceOverlayTinter(Context context) {
		this(PreferenceReader.readBoolean(context, PrefKeys.KEY_ENABLED, false),
				ColorBlender.resolveColor(context, PrefKeys.KEY_BLEND_COLOR, 0), ColorBlender
						.resolveColor(context, PrefKeys.KEY_OVERLAY_COLOR, 0), ColorBlender
						.resolveColor(context, PrefKeys.KEY_SURFACE_COLOR, 0),
				context.getResources().getDisplayMetrics().density);
	}

	public SurfaceOverlayTinter(boolean enabled, int blendColor,
			int overlayColor, int surfaceColor, float displayDensity) {
		this.enabled = enabled;
		this.blendColor = blendColor;
		this.overlayColor = overlayColor;
		this.surfaceColor = surfaceColor;
		this.displayDensity = displayDensity;
	}

	private boolean isSurfaceColor(int color) {
		// Alpha is forced to opaque before comparing, so translucent variants of the surface
		// colour still match.
		return ColorUtils.setAlphaComponent(color, 0xff) == surfaceColor;
	}

	public float alphaForElevation(float elevationDp) {
		// A zero or negative density or elevation yields no tint, which also rules out dividing by
		// zero.
		if (displayDensity <= 0f || elevationDp <= 0f) {
			return 0f;
		}
		// For example, elevation 8 at density 2 gives log1p(4) ≈ 1.609, so the multiplier is about
		// 9.24 and the result about 0.092.
		float logNormalized = (float) Math.log1p(elevationDp / displayDensity);
		float multiplier = 2f + logNormalized * 4.5f;
		return Math.min(multiplier / 100f, 1f);
	}

	public int compositeColor(int originalColor, float elevationDp) {
		float alphaRatio = alphaForElevation(elevationDp);
		int originalAlpha = Color.alpha(originalColor);
		int baseOpaque = ColorUtils.setAlphaComponent(originalColor, 0xff);
		int blended = ColorBlender.blend(baseOpaque, blendColor, alphaRatio);
		// The overlay is skipped at zero alpha and when the overlay colour is 0.
		if (alphaRatio > 0f && overlayColor != 0) {
			blended = ColorBlender.composite(blended,
					ColorUtils.setAlphaComponent(overlayColor, OVERLAY_ALPHA));
		}
		// The original alpha is put back, so tinting changes only the colour channels.
		return ColorUtils.setAlphaComponent(blended, originalAlpha);
	}

	public int applyOverlay(int originalColor, float elevationDp) {
		if (!enabled || !isSurfaceColor(originalColor)) {
			return originalColor;
		}
		return compositeColor(originalColor, elevationDp);
	}

	public boolean isEnabled() {
		return enabled;
	}
}
