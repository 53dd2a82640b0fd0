/*
 * Robolectric tests of the single-letter screen, driven by the paused main looper: each test opens
 * the screen with a letter number and an exercise tag, then advances virtual time with idle so
 * that delayed sounds and slides fire at exact moments. SoundLog gives every media player 1000 ms,
 * which fixes the timings the tests add up, and it records players in creation order so that heard
 * sounds are compared as lists of raw resource names. Preferences are committed before open
 * because the screen reads them when it starts. The controller field always holds the most
 * recently opened screen, and heard, pause and recreation rely on that.
 */
package galnolix.games.kids.alphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LetterActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private SoundLog sounds;
	/**
	 * Replaced by every open call; pause, resume, recreate and the checks after heard act on the
	 * screen opened last.
	 */
	private ActivityController<LetterActivity> controller;

	@Before
	public void recordSounds() {
		sounds = new SoundLog(1000);
	}

	@Test
	public void showsTheLetterInItsColourWithItsWordPictureAndSounds() {
		LetterActivity screen = open(5, R.string.screen_case_lower_value);
		int consonant = app.getColor(R.color.color_style_second);
		TextView letter = screen.findViewById(R.id.letterText);
		assertEquals("Дд", letter.getText().toString());
		assertEquals(consonant, letter.getCurrentTextColor());
		assertWord(screen, "ДОМ", 0, consonant);
		SimpleDraweeView picture = screen.findViewById(R.id.letterImage);
		int image = app.getResources().getIdentifier("letter_5_big", "drawable", app.getPackageName());
		// The drawee controller's string names its image request, so the test looks for the res:
		// URI built from the letter_5_big drawable id.
		assertTrue(picture.getController().toString().contains("uri=res:/" + image + ","));
		assertEquals("Дом", picture.getContentDescription());

		// The first sound is due 300 ms after opening; 300 ms plus the 1000 ms letter clip and a
		// 500 ms gap puts the word sound at 1800 ms, the total idled here.
		idle(300);
		assertEquals("[letter_5_1]", sounds.names());
		idle(1500);
		assertEquals("[letter_5_1, letter_5_2]", sounds.names());

		// Where the letter is not the word's first, its own place is coloured.
		assertWord(open(28, R.string.screen_case_lower_value), "ПОДЪЕЗД", 3, app.getColor(R.color.color_style_third));
		assertWord(open(29, R.string.screen_case_lower_value), "СЫР", 1, app.getColor(R.color.color_style_first));
	}

	@Test
	public void browsingWrapsAtBothEndsAndSoundsTheNewLetter() {
		// Letter 33 is the last, so next wraps to letter 1 and prev from letter 1 wraps back to
		// 33, each new letter sounding 300 ms later.
		LetterActivity screen = open(33, R.string.screen_case_lower_value);
		idle(3000);
		screen.findViewById(R.id.button_next).performClick();
		idle(300);
		assertEquals("Аа", shown(screen));
		assertTrue(sounds.names(), sounds.names().endsWith("letter_1_1]"));
		screen.findViewById(R.id.button_prev).performClick();
		idle(300);
		assertEquals("Яя", shown(screen));
		assertTrue(sounds.names(), sounds.names().endsWith("letter_33_1]"));
	}

	@Test
	public void eachSoundSettingPlaysTheLetterTheWordBothOrNothing() {
		String both = "[letter_2_1, letter_2_2]", letter = "[letter_2_1]", word = "[letter_2_2]";
		int text = R.string.pref_key_sound_text, speak = R.string.pref_key_sound_speak, tap = R.string.pref_key_sound_beep;
		assertEquals(both, heard(text, R.string.pref_default_sound_text, 0));
		assertEquals(letter, heard(text, R.string.pref_sound_text_value_100, 0));
		assertEquals(word, heard(text, R.string.pref_sound_text_value_011, 0));
		assertEquals("[]", heard(text, R.string.pref_sound_text_value_000, 0));
		assertEquals(both, heard(speak, R.string.pref_default_sound_speak, R.id.speak_button));
		assertEquals(letter, heard(speak, R.string.pref_sound_speak_value_once, R.id.speak_button));
		assertEquals(word, heard(speak, R.string.pref_sound_speak_value_twice, R.id.speak_button));
		assertEquals(both, heard(tap, R.string.pref_default_sound_beep, R.id.play_button));
		assertEquals(letter, heard(tap, R.string.pref_sound_beep_value_once, R.id.play_button));
		assertEquals(word, heard(tap, R.string.pref_sound_beep_value_twice, R.id.play_button));

		// Off hides the speak button; the tap on the picture, off by default, leaves.
		heard(speak, R.string.pref_sound_speak_value_off, 0);
		assertEquals(View.GONE, controller.get().findViewById(R.id.speak_button).getVisibility());
		// Clearing every key returns the picture tap to its default, off; with text at 000, a tap
		// on play then sounds nothing and closes the screen.
		prefs.edit().clear().commit();
		assertEquals("[]", heard(text, R.string.pref_sound_text_value_000, R.id.play_button));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void exercisesThatRouteUseTheExerciseSounds() {
		open(5, R.string.exercise_case_route_value);
		idle(3000);
		assertEquals("[sound_5_1, sound_5_2]", sounds.names());
	}

	@Test
	public void theSlideShowGoesOnByItself() {
		LetterActivity screen = open(1, R.string.screen_case_lower_value);
		// Once the opening sounds have finished the log is emptied, so only slide-show sounds are
		// counted.
		idle(3000);
		sounds.players.clear();
		View button = screen.findViewById(R.id.slide_show_button);
		button.performClick();
		assertEquals(app.getString(R.string.slide_show_started_toast), ShadowToast.getTextOfLatestToast());
		button.performLongClick();
		assertSlideShow(screen, true);
		for (int hidden : new int[] { R.id.speak_button, R.id.button_prev, R.id.button_next, R.id.unlock_button })
			assertEquals(View.GONE, screen.findViewById(hidden).getVisibility());

		// The letter, 500 ms, the word, then the default slide delay of 2 s.
		idle(4700);
		// Counting from the long click: 300 ms, a 1000 ms letter, a 500 ms gap, a 1000 ms word and
		// a 2000 ms delay bring the next slide at 4800 ms. At 4700 letter 1 still shows; by 5200
		// letter 2 is up with its first sound, due at 5100.
		assertEquals("Аа", shown(screen));
		assertEquals("[letter_1_1, letter_1_2]", sounds.names());
		idle(500);
		assertEquals("Бб", shown(screen));
		assertEquals("[letter_1_1, letter_1_2, letter_2_1]", sounds.names());

		button.performClick();
		assertEquals(app.getString(R.string.slide_show_stopped_toast), ShadowToast.getTextOfLatestToast());
		button.performLongClick();
		assertSlideShow(screen, false);
		idle(10000);
		assertEquals("Бб", shown(screen));
	}

	@Test
	public void randomOrderShowsEveryLetterOnceARound() {
		// Random order, the letter-only slide sound and a 1 s delay shorten each slide to 2300 ms,
		// so a round of 33 slides stays short.
		prefs.edit().putString(app.getString(R.string.pref_key_order), app.getString(R.string.order_random_value))
				.putString(app.getString(R.string.pref_key_sound_slideshow), app.getString(R.string.pref_sound_slideshow_letter))
				.putString(app.getString(R.string.pref_key_slide_delay), "1000").commit();
		LetterActivity screen = open(1, R.string.screen_case_lower_value);
		screen.findViewById(R.id.slide_show_button).performLongClick();
		// Starting 100 ms in keeps every later sample 100 ms past a slide change, away from the
		// switch itself.
		idle(100);
		for (int round = 0; round < 2; round++) {
			Set<String> shown = new HashSet<>();
			// Each slide: 300 ms, a sound of 1 s, the delay of 1 s.
			for (int slide = 0; slide < 33; slide++) {
				idle(2300);
				shown.add(shown(screen));
			}
			assertEquals(33, shown.size());
		}
	}

	@Test
	public void pauseAndScreenOffHoldTheSlideShowUntilResumeOrUnlock() {
		LetterActivity screen = open(1, R.string.screen_case_lower_value);
		screen.findViewById(R.id.slide_show_button).performLongClick();
		idle(100);
		// Paused 100 ms in: ten seconds, more than twice a default 4800 ms slide, pass without a
		// change of letter.
		controller.pause();
		idle(10000);
		assertEquals("Аа", shown(screen));
		// The sound due 300 ms after the start is dropped by the pause.
		assertEquals("[]", sounds.names());
		// Once resumed, 5000 ms is longer than one 4800 ms slide, so letter 2 must be up.
		controller.resume();
		idle(5000);
		assertEquals("Бб", shown(screen));

		// The screen-off broadcast holds the slide show and the user-present broadcast releases
		// it, without the activity being paused.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(10000);
		assertEquals("Бб", shown(screen));
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle(5000);
		assertEquals("Вв", shown(screen));
	}

	@Test
	public void backInTheSlideShowHintsUnlessAutoplayIsSet() {
		LetterActivity screen = open(1, R.string.screen_case_lower_value);
		screen.findViewById(R.id.slide_show_button).performLongClick();
		// While the slide show runs, back does not leave and only toasts the long-click hint; once
		// a second long click ends the slide show, back finishes the screen.
		screen.onBackPressed();
		assertEquals(app.getString(R.string.long_click_2_exit_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.slide_show_button).performLongClick();
		screen.onBackPressed();
		assertTrue(screen.isFinishing());

		// With autoplay on, the unlock button stays visible in the slide show and back leaves at
		// once.
		prefs.edit().putString(app.getString(R.string.pref_key_autoplay), "on").commit();
		screen = open(1, R.string.screen_case_lower_value);
		screen.findViewById(R.id.slide_show_button).performLongClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.unlock_button).getVisibility());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void matchingExercisesOpenInTheSlideShow() {
		// Letter -1 starts both exercises at letter 1; both screens run together, so the log holds
		// each one's first sound in opening order, the route one taken from its own clips.
		LetterActivity match = open(-1, R.string.exercise_case_match_value);
		LetterActivity route = open(-1, R.string.exercise_lower_route_value);
		assertSlideShow(match, true);
		assertSlideShow(route, true);
		idle(300);
		// Both start at letter 1 in order; the route exercise with its own sounds.
		assertEquals("Аа", shown(match));
		assertEquals("[letter_1_1, sound_1_1]", sounds.names());
	}

	@Test
	public void theLetterAndTheSlideShowSurviveRecreation() {
		// The intent still says letter 7, so showing letter 8 after recreate proves that both the
		// letter and the slide show were saved and restored.
		LetterActivity screen = open(7, R.string.screen_case_lower_value);
		screen.findViewById(R.id.button_next).performClick();
		screen.findViewById(R.id.slide_show_button).performLongClick();
		screen = controller.recreate().get();
		assertEquals("Жж", shown(screen));
		assertSlideShow(screen, true);
	}

	/** What letter 2 plays with one setting changed and the sound on showing off, after a tap on button. */
	private String heard(int key, int value, int button) {
		// sound_text is forced to 000 first and key then overwrites it only when key is sound_text
		// itself, so in every call only one setting can make a sound.
		prefs.edit().putString(app.getString(R.string.pref_key_sound_text), app.getString(R.string.pref_sound_text_value_000))
				.putString(app.getString(key), app.getString(value)).commit();
		LetterActivity screen = open(2, R.string.screen_case_lower_value);
		sounds.players.clear();
		if (button != 0)
			screen.findViewById(button).performClick();
		// 3000 ms covers the 300 ms delay, a 1000 ms letter, a 500 ms gap and a 1000 ms word, 2800
		// ms in all.
		idle(3000);
		return sounds.names();
	}

	private LetterActivity open(int letter, int exercise) {
		Intent intent = new Intent().putExtra("letter_tag", letter).putExtra("exercise_tag", app.getString(exercise));
		controller = Robolectric.buildActivity(LetterActivity.class, intent).setup();
		return controller.get();
	}

	private static String shown(LetterActivity screen) {
		return ((TextView) screen.findViewById(R.id.letterText)).getText().toString();
	}

	private static void assertWord(LetterActivity screen, String word, int coloured, int color) {
		// Exactly one ForegroundColorSpan is allowed, starting at the letter's place in the word,
		// e.g. index 3 in ПОДЪЕЗД.
		Spanned text = (Spanned) ((TextView) screen.findViewById(R.id.wordText)).getText();
		assertEquals(word, text.toString());
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(coloured, text.getSpanStart(spans[0]));
		assertEquals(color, spans[0].getForegroundColor());
	}

	private static void assertSlideShow(LetterActivity screen, boolean on) {
		assertEquals(on ? View.GONE : View.VISIBLE, screen.findViewById(R.id.menu_layout).getVisibility());
		assertEquals(on ? View.VISIBLE : View.GONE, screen.findViewById(R.id.slide_show_layout).getVisibility());
	}

	private static void idle(long millis) {
		// The paused looper runs only the tasks due within the given virtual time, so every wait
		// in these tests is exact.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
