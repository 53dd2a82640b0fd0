/*
 * Hooks Robolectric's MediaPlayer shadows for one test: every source gets the same duration, so
 * playback finishes as virtual time passes, and each created player is kept in creation order for
 * later inspection.
 */
package galnolix.games.kids.alphabet;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Gives every sound the app opens a length, so that it plays and ends as the main looper runs,
 * and keeps the players in the order they were made.
 */
final class SoundLog {

	final List<ShadowMediaPlayer> players = new ArrayList<>();

	SoundLog(int millis) {
		// The provider and listener are static on ShadowMediaPlayer, so each new SoundLog replaces
		// the previous test's; the 0 is the preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** The raw resource names of the sounds made so far, e.g. [letter_1_1, letter_1_2]. */
	String names() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		List<String> names = new ArrayList<>();
		for (ShadowMediaPlayer player : players)
			names.add(res.getResourceEntryName(player.getSourceResId()));
		return names.toString();
	}

	ShadowMediaPlayer last() {
		// Throws when no player has been made yet.
		return players.get(players.size() - 1);
	}
}
