/*
 * Starts the app the way the launcher would. It checks that the manifest's Application subclass
 * has already initialised Fresco, resolves the launcher activity through the package manager and
 * builds it. Native graphics mode makes the decor view draw real pixels, which are then written
 * out as a PNG.
 */
package galnolix.games.kids.alphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start as Android does it: the manifest's Application, then its launcher activity, whose
 * screen is saved as target/start-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startsTheLauncherActivityAndSavesItsPicture() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof AlphabetApplication);
		assertTrue(Fresco.hasBeenInitialized());

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class name comes from the manifest's launch intent, so the test follows whichever
		// activity is declared as the launcher; asSubclass fails if that class is not an Activity.
		Activity start = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		assertTrue(start instanceof MainActivity);
		assertEquals(View.VISIBLE, start.findViewById(R.id.button_lock_on).getVisibility());

		View screen = start.getWindow().getDecorView();
		// Sized to the decor view after setup() has measured and laid it out.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory; if the target folder does not exist,
		// opening the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/start-menu.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
