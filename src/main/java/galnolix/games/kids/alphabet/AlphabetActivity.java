/*
 * Shows the grid of letter tiles for one exercise and opens a letter screen when a tile is tapped.
 * On creation it hides the system bars and sets up the content root as a transition group. It then
 * picks a random audio clip for the exercise and plays it. A tap makes every tile except the
 * tapped one explode as the letter screen opens with a scene transition. The player is stopped on
 * pause and released on stop, and the bars are hidden again whenever the window regains focus.
 */
package galnolix.games.kids.alphabet;

import widget.LetterTile;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.transition.Explode;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewGroupCompat;

import java.util.Random;

public class AlphabetActivity extends AppCompatActivity {
	private View decorView;
	private Explode explodeTransition;
	private MediaPlayer player = null;
	private View selectedLetterView = null;

	public void homeClick(View view) {
		supportFinishAfterTransition();
	}

	public void letterClick(View view) {

		final LetterTile letterTile = (LetterTile) view;

		// Only the most recently tapped tile stays excluded: the earlier one is put back so that
		// it explodes on the next tap.
		if (selectedLetterView != null) {
			explodeTransition.excludeTarget(selectedLetterView, false);
		}
		explodeTransition.excludeTarget(letterTile, true);
		selectedLetterView = letterTile;

		// The exit transition must be set before startActivity, or the scene transition would not
		// use the explode effect.
		getWindow().setExitTransition(explodeTransition);

		final Intent letterIntent = new Intent(this, LetterActivity.class);
		// The tile's tag must be a decimal string; parseInt turns it into the letter index sent to
		// the letter screen.
		letterIntent.putExtra("letter_tag",
				Integer.parseInt((String) letterTile.getTag()));
		letterIntent.putExtra("exercise_tag",
				getIntent().getStringExtra("exercise_tag"));
		ContextCompat.startActivity(this, letterIntent, ActivityOptionsCompat
				.makeSceneTransitionAnimation(this).toBundle());
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131558428);

		decorView = getWindow().getDecorView();
		ImmersiveUtil.hideSystemUi(decorView);

		final ViewGroup contentRoot = findViewById(2131361959);
		// Grouping the root makes it transition as one unit rather than each child on its own.
		ViewGroupCompat.setTransitionGroup(contentRoot, true);

		final Transition enterTransition = getWindow().getEnterTransition();
		if (enterTransition != null)
			enterTransition.excludeTarget(contentRoot, true);

		final Integer[] audioResId;
		// When the exercise tag matches this string resource, one of two clips is chosen;
		// otherwise the single clip is always used.
		if (getIntent().getStringExtra("exercise_tag").equals(getString(
				2131886417)))
			audioResId = new Integer[] { 2131820677,
					2131820678 };
		else
			audioResId = new Integer[] { 2131820676 };
		int index = new Random().nextInt(audioResId.length);

		explodeTransition = new Explode();
		explodeTransition.excludeTarget(contentRoot, true);
		player = MediaPlayer.create(this, audioResId[index]);
		// MediaPlayer.create returns null when the clip cannot be prepared, so playback is skipped
		// and the null is kept.
		if (player != null)
			player.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (player != null && player.isPlaying())
			player.stop();
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			ImmersiveUtil.hideSystemUi(decorView);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The player is released and nulled here, so onPause and later calls see null and skip it.
		if (player != null) {
			if (player.isPlaying())
				player.stop();

			player.release();
			player = null;
		}
	}
}
