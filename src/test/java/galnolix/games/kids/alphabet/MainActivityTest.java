/*
 * Robolectric tests of the start menu. A short tap only explains a button in a toast, while a long
 * press acts: it leaves, opens settings or switches the child lock. The play button opens the
 * screen named by the play-mode preference. A fresh activity and the default preferences are set
 * up before each test; play finds the button by its text, clicks it and returns the intent the
 * shadow recorded instead of starting anything. Child mode is both stored under is_child_mode and
 * shown through the visibility of the four menu buttons.
 */
package galnolix.games.kids.alphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private SharedPreferences prefs;

	@Before
	public void start() {
		activity = Robolectric.setupActivity(MainActivity.class);
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Test
	public void shortTapsShowEachButtonsHint() {
		int[][] hints = { { R.id.button_home, R.string.home_hint_toast },
				{ R.id.button_settings, R.string.settings_hint_toast },
				{ R.id.button_lock_on, R.string.lock_on_hint_toast },
				{ R.id.button_lock_off, R.string.lock_off_hint_toast } };
		for (int[] hint : hints) {
			activity.findViewById(hint[0]).performClick();
			assertEquals(activity.getString(hint[1]), ShadowToast.getTextOfLatestToast());
		}
		// Short taps never start a screen; only long presses do.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void childLockPinsTheAppHidesTheMenuAndIsKeptAcrossRestarts() {
		activity.findViewById(R.id.button_lock_on).performLongClick();
		assertTrue(prefs.getBoolean("is_child_mode", false));
		// Any state other than NONE is accepted, so pinned and locked both pass.
		assertNotEquals(ActivityManager.LOCK_TASK_MODE_NONE, lockTaskState());
		assertChildMode(activity, true);

		// A second activity reads is_child_mode when it starts, so the lock survives a restart
		// without any tap.
		MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
		assertChildMode(restarted, true);

		restarted.findViewById(R.id.button_lock_off).performLongClick();
		assertFalse(prefs.getBoolean("is_child_mode", true));
		assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, lockTaskState());
		assertChildMode(restarted, false);
	}

	@Test
	public void settingsEditEveryKeyAndTheChoiceChangesWhatPlayOpens() {
		// Settings open only on a long press; the recorded intent is then used to build a real
		// SettingsActivity.
		activity.findViewById(R.id.button_settings).performLongClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
		int[] keys = { R.string.pref_key_play_mode, R.string.pref_key_sound_text, R.string.pref_key_sound_speak,
				R.string.pref_key_sound_beep, R.string.pref_key_sound_slideshow, R.string.pref_key_slide_delay,
				R.string.pref_key_order, R.string.pref_key_autoplay };
		for (int key : keys)
			assertNotNull(settings.findPreference(settings.getString(key)));
		// With nothing chosen, the tap on the picture stays off, as LetterActivity reads it.
		assertEquals(settings.getString(R.string.pref_sound_beep_value_off),
				prefs.getString(settings.getString(R.string.pref_key_sound_beep), null));

		// Setting the ListPreference value writes it to the default preferences, so the next play
		// click reads the new mode.
		ListPreference playMode = (ListPreference) settings.findPreference(settings.getString(R.string.pref_key_play_mode));
		playMode.setValue(settings.getString(R.string.screen_case_lower_value));
		assertEquals(AlphabetActivity.class.getName(), play().getComponent().getClassName());
	}

	@Test
	public void longPressOnHomeLeaves() {
		activity.findViewById(R.id.button_home).performLongClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playOpensWhatThePlayModeNames() {
		// With no play mode stored, play opens the exercise menu with no extras at all.
		Intent intent = play();
		assertEquals(ExercisesActivity.class.getName(), intent.getComponent().getClassName());
		assertNull(intent.getExtras());

		// The same two groups as the menu tiles: these modes open the alphabet grid with the mode
		// as exercise_tag, and the next two open a single letter with letter_tag -1.
		int[] alphabetModes = { R.string.screen_case_lower_value, R.string.exercise_case_route_value };
		for (int mode : alphabetModes) {
			intent = playIn(mode);
			assertEquals(AlphabetActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(activity.getString(mode), intent.getStringExtra("exercise_tag"));
		}
		int[] letterModes = { R.string.exercise_case_match_value, R.string.exercise_lower_route_value };
		for (int mode : letterModes) {
			intent = playIn(mode);
			assertEquals(LetterActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(activity.getString(mode), intent.getStringExtra("exercise_tag"));
			assertEquals(-1, intent.getIntExtra("letter_tag", 0));
		}
	}

	private Intent playIn(int mode) {
		// commit writes synchronously, so the mode is stored before the click reads it.
		prefs.edit().putString(activity.getString(R.string.pref_key_play_mode), activity.getString(mode)).commit();
		return play();
	}

	private Intent play() {
		ArrayList<View> buttons = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(buttons, activity.getString(R.string.play_button),
				View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private int lockTaskState() {
		// Asks the system ActivityManager for the current lock-task state, which is
		// LOCK_TASK_MODE_NONE when the app is not pinned.
		return ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getLockTaskModeState();
	}

	private static void assertChildMode(MainActivity screen, boolean on) {
		// In child mode, home and settings become INVISIBLE and keep their space, while lock-on
		// and lock-off swap using GONE so that only one of them shows.
		int menu = on ? View.INVISIBLE : View.VISIBLE;
		assertEquals(menu, screen.findViewById(R.id.button_home).getVisibility());
		assertEquals(menu, screen.findViewById(R.id.button_settings).getVisibility());
		assertEquals(on ? View.GONE : View.VISIBLE, screen.findViewById(R.id.button_lock_on).getVisibility());
		assertEquals(on ? View.VISIBLE : View.GONE, screen.findViewById(R.id.button_lock_off).getVisibility());
	}
}
