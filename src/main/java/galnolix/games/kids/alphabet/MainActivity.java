/*
 * Main menu that launches the letter screens and switches a child mode in which the app pins
 * itself with lock task. The child-mode flag lives in shared preferences under "is_child_mode";
 * long clicks change it or act on home and settings, while short clicks only show hint toasts.
 * updateChildModeViews starts or stops lock task to match the flag and shows the fitting buttons.
 * playClick reads the play-mode preference and opens the matching screen with a scene transition,
 * passing exercise_tag and, for LetterActivity, letter_tag -1.
 */
package galnolix.games.kids.alphabet;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import helper.ToastHelper;

public class MainActivity extends AppCompatActivity {

	// Представление и взаимодействие
	
	private FloatingActionButton lockFab ;
	private FloatingActionButton unlockFab ;
	private FloatingActionButton homeFab;
	private FloatingActionButton settingsFab;
	
	private SharedPreferences prefs;
	
	private View decorView;
	
	private ToastHelper toaster;
	
	// Жизненный цикл

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_main);
	    
	    decorView = getWindow().getDecorView();
	    ImmersiveUtil.hideSystemUi(decorView);
	    
	    toaster = new ToastHelper(this);
	    
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    homeFab = findViewById(R.id.button_home);
	    settingsFab = findViewById(R.id.button_settings);
	    lockFab = findViewById(R.id.button_lock_on);
	    unlockFab = findViewById(R.id.button_lock_off);
	    
	    homeFab.setOnLongClickListener(longClickListener);
	    settingsFab.setOnLongClickListener(longClickListener);
	    lockFab.setOnLongClickListener(longClickListener);
	    unlockFab.setOnLongClickListener(longClickListener);
	    
	    updateChildModeViews();
	}

	@SuppressWarnings("deprecation")
	private boolean isLockTaskActive() {
	    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    if (am == null) {
	    	return false;
	    }
	    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    	return am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
	    }
	    else {
	    	return am.isInLockTaskMode();
	    }
	}
	
	private boolean isChildMode() {
		// Stored boolean, false when never set.
		return prefs.getBoolean("is_child_mode", false);
	}
	
	private void updateChildModeViews() {
		// Lock task is started or stopped only when its current state differs from the flag, so
		// repeated calls change nothing.
		if (isChildMode()) {
	    	if (!isLockTaskActive()) 
	    		startLockTask();
			// INVISIBLE rather than GONE, so home and settings keep their place in the layout.
			homeFab.setVisibility(View.INVISIBLE);
	    	settingsFab.setVisibility(View.INVISIBLE);
		} 
		else {
	    	if (isLockTaskActive()) 
	    		stopLockTask();
			homeFab.setVisibility(View.VISIBLE);
	    	settingsFab.setVisibility(View.VISIBLE);
		}
		
		lockFab.setVisibility(isChildMode() ? View.GONE : View.VISIBLE);
		unlockFab.setVisibility(isChildMode() ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    if (hasFocus) {
	        ImmersiveUtil.hideSystemUi(decorView);
	    }
	}

	// Главное меню: переключение режимов
	
	private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Long click performs the action; a short click on the same button goes to mainClick
			// and only shows a hint.
			switch (v.getId()) {
				case R.id.button_lock_on: {
					// apply writes to disk in the background but updates the in-memory value at
					// once, so updateChildModeViews reads the new flag.
					prefs.edit().putBoolean("is_child_mode", true).apply();
					updateChildModeViews();
					break;
				}
				case R.id.button_lock_off: {
					prefs.edit().putBoolean("is_child_mode", false).apply();
					updateChildModeViews();
					break;
				}
				case R.id.button_home: {
					supportFinishAfterTransition();
					break;
				}
				case R.id.button_settings: {
					Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
					startActivity(intent);
					break;
				}
			}
			return true;
		}
	};
	
	public void mainClick(View view) {
		int messageId = 0;
		switch (view.getId()) {
			case R.id.button_lock_on: {
				messageId = R.string.lock_on_hint_toast;
				break;
			}
			case R.id.button_lock_off: {
				messageId = R.string.lock_off_hint_toast;
				break;
			}
			case R.id.button_settings: {
				messageId = R.string.settings_hint_toast;
				break;
			}
			case R.id.button_home: {
				messageId = R.string.home_hint_toast;
				break;
			}
		}
		toaster.show(messageId);
	}

	// Запуск и целевые режимы
	
	public void playClick(View view) {
		String defValue = getString(R.string.pref_default_play_mode);
		String playMode = prefs.getString(getString(R.string.pref_key_play_mode), defValue);
		
		Intent intent = null;
		
		// The default play mode opens ExercisesActivity without extras; two tags open
		// AlphabetActivity and two open LetterActivity with letter_tag -1, which makes it choose
		// the starting letter itself.
		if (playMode.equals(defValue)) {
			intent = new Intent(this, ExercisesActivity.class);
		}
		else if (playMode.equals(getString(R.string.screen_case_lower_value)) || 
				playMode.equals(getString(R.string.exercise_case_route_value))) {
			intent = new Intent(this, AlphabetActivity.class);
			intent.putExtra("exercise_tag", playMode);
		}
		else if (playMode.equals(getString(R.string.exercise_case_match_value)) || 
				playMode.equals(getString(R.string.exercise_lower_route_value))) {
			intent = new Intent(this, LetterActivity.class);
			intent.putExtra("exercise_tag", playMode);
			intent.putExtra("letter_tag", -1);
		}
	 	// The scene-transition bundle works with the transition group set in
	 	// LetterActivity.onCreate.
	 	ContextCompat.startActivity(this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle());
	}
	
}
