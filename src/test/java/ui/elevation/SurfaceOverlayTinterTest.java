/*
 * Tests a tinter that, when it is on, darkens one stored surface colour towards a blend colour at
 * elevations above zero and mixes in an overlay colour. Its settings are read either from the
 * default preferences or from constructor arguments. Other colours, zero elevation and a tinter
 * that is off leave the input unchanged, and the input's alpha is always kept.
 */
package ui.elevation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

import keys.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurfaceOverlayTinterTest {

	/**
	 * White, black and blue all have equal red and green channels, so red and green follow the
	 * blend, and any excess of blue comes only from the overlay.
	 */
	private static final int SURFACE = Color.WHITE, BLEND = Color.BLACK, OVERLAY = Color.BLUE;

	@Test
	public void tintsTheStoredSurfaceColourFromThePreferences() {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PrefKeys.KEY_ENABLED, true)
				.putInt(PrefKeys.KEY_BLEND_COLOR, BLEND).putInt(PrefKeys.KEY_OVERLAY_COLOR, OVERLAY)
				.putInt(PrefKeys.KEY_SURFACE_COLOR, SURFACE).commit();
		SurfaceOverlayTinter tinter = new SurfaceOverlayTinter(context);
		assertTrue(tinter.isEnabled());
		int tinted = tinter.applyOverlay(SURFACE, 8f);
		// Darkened towards the blend colour, with a trace of the overlay.
		assertEquals(0xff, Color.alpha(tinted));
		assertEquals(Color.red(tinted), Color.green(tinted));
		assertTrue(Integer.toHexString(tinted), Color.red(tinted) > 200 && Color.red(tinted) < 245);
		assertTrue(Integer.toHexString(tinted), Color.blue(tinted) > Color.red(tinted));
	}

	@Test
	public void onlyTheSurfaceColourAboveZeroElevationIsTinted() {
		SurfaceOverlayTinter tinter = new SurfaceOverlayTinter(true, BLEND, OVERLAY, SURFACE, 1f);
		// Red is not the stored surface colour, so it comes back unchanged.
		assertEquals(Color.RED, tinter.applyOverlay(Color.RED, 8f));
		assertEquals(SURFACE, tinter.applyOverlay(SURFACE, 0f));
		assertEquals(SURFACE, new SurfaceOverlayTinter(false, BLEND, OVERLAY, SURFACE, 1f).applyOverlay(SURFACE, 8f));

		// A translucent surface keeps its alpha.
		int translucent = tinter.applyOverlay(0x80ffffff, 8f);
		assertEquals(0x80, Color.alpha(translucent));
		// Only RGB is compared: the translucent white receives the same tint as opaque white, with
		// its 0x80 alpha put back.
		assertEquals(tinter.applyOverlay(SURFACE, 8f) & 0xffffff, translucent & 0xffffff);

		// Without an overlay colour the blend alone stays grey.
		int grey = new SurfaceOverlayTinter(true, BLEND, 0, SURFACE, 1f).applyOverlay(SURFACE, 8f);
		assertEquals(Color.red(grey), Color.blue(grey));
		assertTrue(Color.red(grey) < 0xff);
	}
}
