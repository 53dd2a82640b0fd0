/*
 * Puts a window into sticky immersive full-screen mode by setting system UI flags on its decor
 * view.
 */
package galnolix.games.kids.alphabet;

import android.view.View;

/**
 * Full-screen mode for the screens: hides the status and navigation bars, sticky.
 */
final class ImmersiveUtil {

	private ImmersiveUtil() {
	}

	@SuppressWarnings("deprecation")
	static void hideSystemUi(View decorView) {
		// The LAYOUT_ flags lay content out as if the bars were absent, so it does not jump when
		// they reappear.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
