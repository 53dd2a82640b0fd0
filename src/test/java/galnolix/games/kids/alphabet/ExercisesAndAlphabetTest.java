/*
 * Robolectric tests of the exercise menu and the alphabet grid. Views are found by tag or text and
 * then clicked, and the intent that the shadow activity records is returned instead of being
 * launched, so each test checks which screen would open and with which extras. A SoundLog made
 * before each test captures the media players the grid creates, so that intro clips are checked by
 * resource name.
 */
package galnolix.games.kids.alphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.transition.Explode;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ExercisesAndAlphabetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private SoundLog sounds;

	@Before
	public void recordSounds() {
		// Must come before every activity build, since it installs the listeners that capture
		// players; each sound lasts 1000 ms.
		sounds = new SoundLog(1000);
	}

	@Test
	public void eachExerciseTileOpensItsScreenWithItsTag() {
		ExercisesActivity menu = Robolectric.setupActivity(ExercisesActivity.class);
		// The menu tiles are tagged with these string values; the first pair opens the alphabet
		// grid, the second a single letter.
		int[] alphabetTiles = { R.string.screen_case_lower_value, R.string.exercise_case_route_value };
		int[] letterTiles = { R.string.exercise_case_match_value, R.string.exercise_lower_route_value };
		for (int tile : alphabetTiles) {
			Intent opened = tap(menu, menu.getString(tile));
			assertEquals(AlphabetActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(menu.getString(tile), opened.getStringExtra("exercise_tag"));
			assertFalse(opened.hasExtra("letter_tag"));
		}
		for (int tile : letterTiles) {
			Intent opened = tap(menu, menu.getString(tile));
			assertEquals(LetterActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(menu.getString(tile), opened.getStringExtra("exercise_tag"));
			// Reading with a default of 0 proves that letter_tag is present and set to -1.
			assertEquals(-1, opened.getIntExtra("letter_tag", 0));
		}
		tapHome(menu);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void aLetterTileOpensItsLetterAndStaysOutOfTheExplosion() {
		String exercise = app.getString(R.string.screen_case_lower_value);
		AlphabetActivity grid = openAlphabet(exercise);
		View root = grid.findViewById(R.id.alphabet_layout);
		for (int n = 1; n <= 33; n++) {
			TextView tile = root.findViewWithTag(String.valueOf(n));
			// Each tile n must show the string resource named letter_n, looked up by name.
			int letter = grid.getResources().getIdentifier("letter_" + n, "string", grid.getPackageName());
			assertEquals(grid.getString(letter), tile.getText().toString());
		}
		Intent opened = tap(grid, "7");
		assertEquals(LetterActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(7, opened.getIntExtra("letter_tag", 0));
		assertEquals(exercise, opened.getStringExtra("exercise_tag"));
		// The tapped tile is excluded from the Explode exit transition, so tile 7 stays in place
		// while tile 8 is still a target.
		Explode exit = (Explode) grid.getWindow().getExitTransition();
		assertFalse(exit.isValidTarget(root.findViewWithTag("7")));
		assertTrue(exit.isValidTarget(root.findViewWithTag("8")));

		tapHome(grid);
		assertTrue(grid.isFinishing());
	}

	@Test
	public void theIntroClipFitsTheExercise() {
		openAlphabet(app.getString(R.string.screen_case_lower_value));
		assertEquals("[alphabet_intro]", sounds.names());
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.last().getState());

		openAlphabet(app.getString(R.string.exercise_case_route_value));
		// The log still holds the first grid's intro, so the route grid adds exactly one player,
		// and either of the two route clips is accepted.
		assertTrue(sounds.names(), sounds.names().matches("\\[alphabet_intro, alphabet_route_[12]\\]"));
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.last().getState());
	}

	private static AlphabetActivity openAlphabet(String exercise) {
		Intent intent = new Intent().putExtra("exercise_tag", exercise);
		return Robolectric.buildActivity(AlphabetActivity.class, intent).setup().get();
	}

	private static Intent tap(Activity screen, String tag) {
		// Searches the whole decor view, so the tag must be unique on screen; the shadow catches
		// startActivity and hands back its intent.
		screen.getWindow().getDecorView().findViewWithTag(tag).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void tapHome(Activity screen) {
		ArrayList<View> buttons = new ArrayList<>();
		screen.getWindow().getDecorView().findViewsWithText(buttons, screen.getString(R.string.home_button),
				View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
	}
}
