/*
 * Lists the exercises and sends each tapped tile to the matching screen. The tile's tag is
 * compared with four string resources. Two of them open the alphabet grid and two open the letter
 * screen straight away. The tag is always passed on as the exercise extra, and the system bars are
 * kept hidden.
 */
package galnolix.games.kids.alphabet;

import widget.LetterTile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewGroupCompat;

public class ExercisesActivity extends AppCompatActivity {
    private View decorView;

    public void exerciseClick(View view) {
        final LetterTile exerciseTile = (LetterTile) view;
        final Intent exerciseIntent;
        final String exerciseTag = (String) exerciseTile.getTag();
        // Tags are compared with the resource strings, so a tile whose tag matches none of the
        // four leaves the intent null and the tap does nothing.
        if (exerciseTag.equals(getString(2131886414)) ||
                exerciseTag.equals(getString(2131886417)))
            exerciseIntent = new Intent(this, AlphabetActivity.class);
        else if (exerciseTag.equals(getString(2131886415)) ||
                exerciseTag.equals(getString(2131886416))) {
            exerciseIntent = new Intent(this, LetterActivity.class);
            // A letter index of -1 tells the letter screen that no particular tile was chosen,
            // since no grid was shown.
            exerciseIntent.putExtra("letter_tag", -1);
        } else exerciseIntent = null;

        if (exerciseIntent != null) {
            exerciseIntent.putExtra("exercise_tag", exerciseTag);
            ContextCompat.startActivity(this, exerciseIntent, ActivityOptionsCompat
                    .makeSceneTransitionAnimation(this).toBundle());
        }
    }

    public void homeClick(View view) {
        supportFinishAfterTransition();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558429);

        decorView = getWindow().getDecorView();
        ImmersiveUtil.hideSystemUi(decorView);

        // The system content view is grouped so that the whole screen moves as one unit in scene
        // transitions.
        final ViewGroup contentRoot = findViewById(android.R.id.content);
        ViewGroupCompat.setTransitionGroup(contentRoot, true);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Bars can reappear after dialogs or focus loss, so they are hidden again each time focus
        // returns.
        if (hasFocus) {
            ImmersiveUtil.hideSystemUi(decorView);
        }
    }
}
