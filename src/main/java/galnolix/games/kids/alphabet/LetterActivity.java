/*
 * Shows one letter at a time with its label, picture and word, plays its letter and word sounds,
 * and runs a slide show. loadLetters builds a SparseArray keyed 1..letterCount from resources by
 * name, and letterIndex picks the entry that updateLetterViews draws and playLetterSound plays.
 * Every sound request goes through playSound, which reads that mode's preference, sets
 * playTask.mode and posts playTask on handler after a mode-dependent delay. In the slide show a
 * sound's completion posts slideRunnable, which moves to the next or a random letter and calls
 * startPlayback again, so the loop continues only while resumed, slideShowActive and screenOn all
 * hold; updateAutoPlayState starts or cancels it when one of them changes.
 */
package galnolix.games.kids.alphabet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewGroupCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import helper.ToastHelper;

/**
 * Экран одной буквы: показ буквы со словом и картинкой, воспроизведение звуков и слайд-шоу.
 */

public class LetterActivity extends AppCompatActivity {

	// Таск воспроизведения и режимы воспроизведения
	
	private class PlayTask implements Runnable {
		/**
		 * Set by playLetterSoundInner just before each post and read only when the task runs, so a
		 * later assignment also changes the mode of a post still pending.
		 */
		PlayMode mode;

		@Override
		public void run() {
			// PLAY_ALL plays the letter and chains to wordCompletionListener, which plays the word
			// after a pause; PLAY_LETTER and PLAY_WORD play one sound and hand its completion to
			// the slide-show listener.
			switch (mode) {
				case PLAY_ALL: {
					player = playLetterSound(SoundType.LETTER);
					if (player != null)
				    	player.setOnCompletionListener(wordCompletionListener);
					break;
				}
				case PLAY_LETTER: {
					player = playLetterSound(SoundType.LETTER);
					attachCompletionListener();
					break;
				}
				case PLAY_WORD: {
					player = playLetterSound(SoundType.WORD);
					attachCompletionListener();
					break;
				}
			}
		}
	}

	enum PlayMode { PLAY_ALL, PLAY_LETTER, PLAY_WORD }

	// Тип звука: буква или слово

	enum SoundType { LETTER, WORD }
	
	// Данные букв по номеру
	
	private final int letterCount = 33; 
	/**
	 * Keys run from 1 to letterCount and key 0 is never filled, so letterIndex must stay in that
	 * range or get returns null.
	 */
	private final SparseArray<LetterInfo> letters = new SparseArray<>(letterCount);
	
	// Элементы экрана
	
	private View unlockButton;
	private View prevButton;
	private View nextButton;
	
	private View playButton;
	
	private View speakButton;
	
	private AppCompatTextView letterText;
	private SimpleDraweeView letterImage;
	private AppCompatTextView wordText;
	
	private View slideShowLayout;
	private View menuLayout;
	
	/**
	 * Letter id used as the key into letters and saved under "letter_tag"; nextLetter and
	 * previousLetter wrap it within 1..letterCount.
	 */
	private int letterIndex;	// как показано на экране
	
	private View decorView;
	
	// Состояние воспроизведения в целом
	
	private final Handler handler = new Handler(); // трекинг задержки перед началом воспроизведения
	/**
	 * Kept apart from handler so removing slideRunnable never cancels a pending playTask or word
	 * replay, and onPause's removal of playTask leaves slides to updateAutoPlayState.
	 */
	private final Handler slideHandler = new Handler(); // трекинг задержки слайд-шоу
	
	/**
	 * Replaced on every playLetterSound, which releases the previous player first; stopAll and
	 * onStop release it and set it back to null.
	 */
	private MediaPlayer player = null; // текущий плеер или null
	
	/**
	 * Slide-show mode as requested by the long click; saved in onSaveInstanceState and copied into
	 * slideShowActive by refreshUi.
	 */
	private boolean slideShowEnabled = false;
	
	// Таск воспроизведения и флаги состояния слайд-шоу
	
	private final PlayTask playTask = new PlayTask();
	
	/**
	 * Whether the slide loop counts as running; updateAutoPlayState acts only when the computed
	 * condition differs from it, and slideRunnable does nothing while it is false.
	 */
	private boolean autoPlaying = false;
	
	private boolean slideShowActive = false;	// запущено интерактивное слайд-шоу
	private boolean resumed = false;
	/**
	 * Cleared on ACTION_SCREEN_OFF and set again only on ACTION_USER_PRESENT, so a slide show
	 * stays paused until the device is unlocked, not merely lit.
	 */
	private boolean screenOn = true;
	
	private SharedPreferences prefs;
	
	private int colorFirst, colorSecond, colorThird;
	
	// Порядок отображения: random, in order
	
	private ArrayList<Integer> letterList;
	/**
	 * Letters not yet shown in the current random pass; each pick removes one, and an empty or
	 * null list is refilled from a fresh shuffle of letterList.
	 */
	private ArrayList<Integer> shuffledLetters;
	private String playOrder;
	/**
	 * Milliseconds between the end of a slide's sound and the next slide, parsed from a string
	 * preference.
	 */
	private int slideDelay;
	private String exerciseTag;
	/**
	 * Chooses the sound_ resource names over the letter_ ones in loadLetters, so it must be set
	 * before loadLetters runs.
	 */
	private boolean exerciseMode;
	private final Random random = new Random();
	
	private ToastHelper toaster;
	
	private BroadcastReceiver screenReceiver;
	
	// Настройки звука по режиму: 1 - показ буквы, 2 - кнопка звука, 3 - нажатие на букву, 4 - слайд-шоу

	private int getDelayForMode(int mode) {
		// Modes 1 and 4 wait 300 ms before the sound starts; modes 2, 3 and any other value play
		// at once.
		int delayMillis;
		switch (mode) {
			case 1: 
			case 4: {
				delayMillis = 300;
				break;
			}
			case 2: 
			case 3:
			default:
				delayMillis = 0;
		}
		return delayMillis;
	}
	
	/**
	 * Maps modes 1 to 4 to their preference keys; the other getMode methods follow the same
	 * numbering.
	 */
	private String getModePrefKey(int mode) {
		int keyId = 0;
		switch (mode) {
			case 1: {
				keyId = R.string.pref_key_sound_text;
				break;
			}
			case 2: {
				keyId = R.string.pref_key_sound_speak;
				break;
			}
			case 3: {
				keyId = R.string.pref_key_sound_beep;
				break;
			}
			case 4: {
				keyId = R.string.pref_key_sound_slideshow;
				break;
			}
		}
		return getString(keyId);
	}
	
	/**
	 * Stored value meaning the sound is off for a mode; playLetterSoundInner returns before
	 * posting anything when the preference equals it.
	 */
	private String getModeOffValue(int mode) {
		int valueId = 0;
		switch (mode) {
			case 1: {
				valueId = R.string.pref_sound_text_value_000;
				break;
			}
			case 2: {
				valueId = R.string.pref_sound_speak_value_off;
				break;
			}
			case 3: {
				valueId = R.string.pref_sound_beep_value_off;
				break;
			}
			case 4: {
				// у слайд-шоу нет значения "выключено"
				return "";
			}
		}
		return getString(valueId);
	}
	
	/**
	 * Fallback used when the preference is unset; for mode 3 it is the beep off value, so an unset
	 * mode 3 plays nothing.
	 */
	private String getModeDefaultValue(int mode) {
		int valueId = 0;
		switch (mode) {
			case 1: {
				valueId = R.string.pref_default_sound_text;
				break;
			}
			case 2: {
				valueId = R.string.pref_default_sound_speak;
				break;
			}
			case 3: {
				valueId = R.string.pref_sound_beep_value_off;
				break;
			}
			case 4: {
				valueId = R.string.pref_default_sound_slideshow;
				break;
			}
		}
		return getString(valueId);
	}
	
	/**
	 * Stored value that selects PLAY_LETTER for each mode.
	 */
	private String getModeLetterValue(int mode) {
		int valueId = 0;
		switch (mode) {
			case 1: {
				valueId = R.string.pref_sound_text_value_100;
				break;
			}
			case 2: {
				valueId = R.string.pref_sound_speak_value_once;
				break;
			}
			case 3: {
				valueId = R.string.pref_sound_beep_value_once;
				break;
			}
			case 4: {
				valueId = R.string.pref_sound_slideshow_letter;
				break;
			}
		}
		return getString(valueId);
	}
	
	/**
	 * Selects PLAY_ALL; for modes 1, 2 and 4 this is also the default value, so with nothing
	 * stored those modes play both letter and word.
	 */
	private String getModeAllValue(int mode) {
		int valueId = 0;
		switch (mode) {
			case 1: {
				valueId = R.string.pref_default_sound_text;
				break;
			}
			case 2: {
				valueId = R.string.pref_default_sound_speak;
				break;
			}
			case 3: {
				valueId = R.string.pref_default_sound_beep;
				break;
			}
			case 4: {
				valueId = R.string.pref_default_sound_slideshow;
				break;
			}
		}
		return getString(valueId);
	}
	
	/**
	 * Selects PLAY_WORD; a stored value matching none of the off, all, letter or word values
	 * leaves playTask.mode as set by the previous request, and the task is still posted.
	 */
	private String getModeWordValue(int mode) {
		int valueId = 0;
		switch (mode) {
			case 1: {
				valueId = R.string.pref_sound_text_value_011;
				break;
			}
			case 2: {
				valueId = R.string.pref_sound_speak_value_twice;
				break;
			}
			case 3: {
				valueId = R.string.pref_sound_beep_value_twice;
				break;
			}
			case 4: {
				valueId = R.string.pref_sound_slideshow_word;
				break;
			}
		}
		return getString(valueId);
	}
	
	// Обработчик long click: включение и выключение слайд-шоу
	
	private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
	    	// The toggle goes through refreshUi, which stops sound, swaps the layouts and starts
	    	// or cancels the slide loop.
	    	slideShowEnabled = !slideShowEnabled;
			refreshUi();
			return true;
		}
	};
	
	// Обработчики событий завершения воспроизведения

	private final Runnable autoPlayRunnable = () -> replayWord();

	/**
	 * Runs 500 ms after the letter sound ends in PLAY_ALL; it returns if the activity is
	 * finishing, if the player was released to null in the meantime, or if a sound is playing, so
	 * a stop during the pause drops the word.
	 */
	private void replayWord() {
		if (isFinishing() || player == null || player.isPlaying())
			return;
		// The word's completion goes to the slide-show listener, so in a slide the next letter
		// follows the word rather than the letter.
		player = playLetterSound(SoundType.WORD);
		attachCompletionListener();
	}

	// По завершении звука буквы после паузы произносим слово
	
	private final MediaPlayer.OnCompletionListener wordCompletionListener = player -> scheduleReplay(player);
	
	private void scheduleReplay(MediaPlayer player) {
		// Posted on handler, which onPause does not clear of this runnable; replayWord's null
		// check covers that case because onPause's stopAll clears player.
		handler.postDelayed(autoPlayRunnable, 500);
	}

	// По завершении звука в слайд-шоу после задержки переходим к следующей букве
	
	private final MediaPlayer.OnCompletionListener playerCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			// Outside the slide show a finished sound ends the sequence.
			if (isFinishing() || !slideShowEnabled)
				return;
			
			// Recomputed here because resumed, slideShowActive or screenOn may have changed while
			// the sound was playing.
			boolean enabled = resumed && slideShowActive && screenOn;
			if (enabled)
				slideHandler.postDelayed(slideRunnable, slideDelay);
			else
				slideHandler.removeCallbacks(slideRunnable);
			
			// Kept in step so a later updateAutoPlayState sees no change and does not start a
			// second slide alongside the scheduled one.
			autoPlaying = enabled;		
		}
	};

	private final Runnable slideRunnable = new Runnable() {
		@Override
		public void run() {
			// A slide posted before the loop stopped does nothing.
			if (!autoPlaying) 
				return;
			
			// In-order mode wraps after the last letter; any other order draws from
			// shuffledLetters, so each letter appears once per pass.
			if (playOrder.equals(getString(R.string.order_in_order_value)))
				nextLetter();
			else
				pickRandomLetterInner();
			
			startPlayback();
		}
	};
	
	// Жизненный цикл

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter);
        
        decorView = getWindow().getDecorView();
        ImmersiveUtil.hideSystemUi(decorView);
        
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // Lets the content view move as one group in the scene transition that MainActivity
        // starts.
        ViewGroupCompat.setTransitionGroup(viewGroup, true);
        
        toaster = new ToastHelper(this);
        
        // Отслеживаем выключение и разблокировку экрана
        
        screenReceiver = new BroadcastReceiver() {
        	@Override 
        	public void onReceive(Context context, Intent intent) {
        		String action = intent.getAction();
        		if (Intent.ACTION_SCREEN_OFF.equals(action)) { 
        			screenOn = false;
        			updateAutoPlayState();
        		}
        		else if (Intent.ACTION_USER_PRESENT.equals(action)) { 
        			screenOn = true;
        			updateAutoPlayState();
        		}
        	}
        };
        
        letterText = findViewById(R.id.letterText);
        letterImage = findViewById(R.id.letterImage);
        wordText = findViewById(R.id.wordText);
        
        colorFirst = ContextCompat.getColor(this, R.color.color_style_first);
        colorSecond = ContextCompat.getColor(this, R.color.color_style_second);
        colorThird = ContextCompat.getColor(this, R.color.color_style_third);
       
        findViewById(R.id.slide_show_button).setOnLongClickListener(longClickListener);
        
        menuLayout = findViewById(R.id.menu_layout);
        slideShowLayout = findViewById(R.id.slide_show_layout);
        speakButton = findViewById(R.id.speak_button);
        unlockButton = findViewById(R.id.unlock_button);
        prevButton = findViewById(R.id.button_prev);
        nextButton = findViewById(R.id.button_next);
        playButton = findViewById(R.id.play_button);
        
        // Читаем основные настройки
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        String defValue = getString(R.string.pref_default_slide_delay);
        // Integer.parseInt throws if the stored delay is not a whole number.
        slideDelay = Integer.parseInt(prefs.getString(getString(R.string.pref_key_slide_delay), defValue));
        
        playOrder = prefs.getString(getString(R.string.pref_key_order), getString(R.string.order_in_order_value));
        // letterList, holding ids 1..letterCount, is built only for random order; reshuffleLetters
        // shuffles it in place and needs it to exist.
        if (playOrder.equals(getString(R.string.order_random_value))) {
        	letterList = new ArrayList<>(letterCount);
        	for (int id = 1; id <= letterCount; id++)
        		letterList.add(id);
        }
        
        // Коррекция доступности кнопок воспроизведения

        Intent intent = getIntent();
        
        updateSpeakButton();
       
        // Requires the caller to pass "exercise_tag"; this call and isExerciseMode invoke equals
        // on it.
        exerciseTag = intent.getStringExtra("exercise_tag");
        exerciseMode = exerciseTag.equals(getString(R.string.exercise_case_route_value)) 
        		|| exerciseTag.equals(getString(R.string.exercise_lower_route_value));
        
        // Загрузка текущей буквы: с экрана алфавита, с прошлого просмотра, первую при последовательном порядке,
        // случайно при включенном этом режиме

        int letterId = intent.getIntExtra("letter_tag", 1);	// -1 - из упражнений
        
        boolean isReturning = savedInstanceState != null;
        // -1 is what MainActivity sends for exercises; a fresh start then takes letter 1 in
        // in-order mode or a random letter from a new shuffle otherwise, while a recreated
        // activity ignores the extra and uses the saved index.
        if (!isReturning && letterId == -1) {
         	if (!playOrder.equals(getString(R.string.order_in_order_value))) {
            	if (shuffledLetters == null || shuffledLetters.size() < 1) {
            		reshuffleLetters();
            	}
         		int index = random.nextInt(shuffledLetters.size());
         		letterId = shuffledLetters.get(index);
         		shuffledLetters.remove(index);
         	}
         	else
         		letterId = 1;
        }
       
        letterIndex = isReturning ? savedInstanceState.getInt("letter_tag") : letterId;

        // Must follow the exerciseMode assignment, which chooses the sound resource names.
        loadLetters();
       
        // refreshUi disables these clicks while the slide show is shown.
        playButton.setOnClickListener((view) ->  onPlayModeClick(view));
       
        // Восстанавливаем режим слайд-шоу
        
        restoreState(savedInstanceState);
        
        // Стартовый показ буквы
        
        if (!slideShowEnabled)
        	showCurrent();
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    if (hasFocus) {
	        ImmersiveUtil.hideSystemUi(decorView);
	    }
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Sound stops, and a sound still waiting for its delay is dropped, before resumed is
	    // cleared; updateAutoPlayState then removes any pending slide.
	    stopAll();
	    handler.removeCallbacks(playTask);
	    resumed = false;
	    if (screenReceiver != null) {
		    unregisterReceiver(screenReceiver);
	    }
	    updateAutoPlayState();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    filter.addAction(Intent.ACTION_USER_PRESENT);
	    // Registered on each resume and unregistered on each pause, so the two calls stay paired.
	    registerReceiver(screenReceiver, filter);
	   
	    // Set before updateAutoPlayState so a slide show that was active before the pause restarts
	    // with the current letter.
	    resumed = true;
	    updateAutoPlayState();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops and releases any player still held when the activity stops, leaving the field
		// null.
		if (player != null) {
			if (player.isPlaying())
				player.stop();
			player.release();
			player = null;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Read back in onCreate: the index directly and the flag through restoreState.
	    outState.putInt("letter_tag", letterIndex);
	    outState.putBoolean("is_slide_show_enabled", slideShowEnabled);
	}
	
	// Вызовы из разметки
	
	public void speakClick(View view) {
		playSound(2);
	}
	
	public void playSlideShowClick(View view) {
		// Only shows a toast naming the current state; the long-click listener on the slide-show
		// button does the toggling.
		toaster.show(slideShowEnabled ? R.string.slide_show_stopped_toast 
				: R.string.slide_show_started_toast );
	}
	
	public void navigationClick(View view) {
		switch (view.getId()) {
			case R.id.button_prev: {
				showPrevious();
				break;
			}
			case R.id.button_next: {
				showNext();
				break;
			}
		}
	}
	
	public void homeClick(View view) {
		supportFinishAfterTransition();
	}
	
	// В слайд-шоу выход назад зависит от настройки

	@Override
	public void onBackPressed() {
		// Outside the slide show back works normally; inside it, back leaves only when the
		// autoplay preference differs from its default, otherwise a toast tells how to exit.
		if (!slideShowEnabled) {
			super.onBackPressed();
		}
		else if (isAutoPlayEnabled()) {
			super.onBackPressed();
		}
		else {
			toaster.show(R.string.long_click_2_exit_toast); 
		}
	}
	
	private boolean isAutoPlayEnabled() {
        String defValue = getString(R.string.pref_default_autoplay);
        String autoPlay = prefs.getString(getString(R.string.pref_key_autoplay), defValue);
        // Any stored value other than the default counts as enabled, so an unset preference gives
        // false.
        return !autoPlay.equals(defValue);
	}
	
	// Настройка экрана
	
	private boolean isExerciseMode() {
		// These tags open the activity straight into the slide show.
		return exerciseTag.equals(getString(R.string.exercise_case_match_value)) 
        		|| exerciseTag.equals(getString(R.string.exercise_lower_route_value));
	}
	
	private void restoreState(Bundle savedInstanceState) {
		// В упражнениях сразу показываем слайд-шоу
		
		if (isExerciseMode()) {
 		    // Hiding the menu here is what makes the first-start branch below choose the slide
 		    // show.
 		    menuLayout.setVisibility(View.GONE);
 		    slideShowLayout.setVisibility(View.VISIBLE);
		}
		
		// Возвращается уже с определенным состоянием скрина
		
		boolean showSlideShow = false;
		if (savedInstanceState == null) {
			// On a first start the menu's visibility, from the layout or the exercise branch
			// above, decides the mode; after recreation the saved flag decides.
			showSlideShow = menuLayout.getVisibility() != View.VISIBLE;
		}
		else {
			showSlideShow = savedInstanceState.getBoolean("is_slide_show_enabled");
		}
		
		slideShowEnabled = showSlideShow;
		
		refreshUi();
	}
	
	// Логика аудио

	private void playLetterSoundInner(int modeOn) {
		// Any sound in progress is stopped and released before the preference is read, so a new
		// request cuts it off even when the new mode is off.
		stopAll();
		
		String defValue = getModeDefaultValue(modeOn);
		String mode = prefs.getString(getModePrefKey(modeOn), defValue);
		if (mode.equals(getModeOffValue(modeOn))) 
			return;

     	if (mode.equals(getModeAllValue(modeOn))) {
     		playTask.mode = PlayMode.PLAY_ALL;
     	}
     	else if (mode.equals(getModeLetterValue(modeOn))) {
     		playTask.mode = PlayMode.PLAY_LETTER;
     	}
     	else if (mode.equals(getModeWordValue(modeOn))) {
     		playTask.mode = PlayMode.PLAY_WORD;
     	}
     	
     	// Example: in a slide (mode 4) startPlayback draws the views at once and this sound starts
     	// 300 ms later.
     	handler.postDelayed(playTask, getDelayForMode(modeOn));
	}
	
    private void attachCompletionListener() {
		if (player != null)
			player.setOnCompletionListener(playerCompletionListener);
    }
	
	// Воспроизведение слайдов и навигация

	private void startPlayback() {
		// Views first, then sound through mode 4, whose completion schedules the next slide.
		updateLetterViews();	
		playSound(4);
	}
	
	private MediaPlayer playLetterSound(SoundType type) {
		// The previous player is released before creating a new one, so this activity holds at
		// most one.
		releasePlayer();
		
		LetterInfo letter = letters.get(letterIndex);
		// MediaPlayer.create returns null when the resource cannot be prepared; no completion
		// listener is then attached, so a slide show stops at that letter.
		player = MediaPlayer.create(LetterActivity.this, type == SoundType.LETTER ? 
				letter.letterSoundRes : letter.wordSoundRes);
		if (player != null) 
			player.start();
		
		return player;
	}
	
	private void nextLetter() {
		// Example: from 5 it moves to 6; from letterCount (33) it wraps to 1.
		if (letterIndex < letterCount)
			letterIndex++;
		else
			letterIndex = 1;
	}

	private void previousLetter() {
		// Example: from 1 it wraps to letterCount (33).
		if (letterIndex > 1)
			letterIndex--;
    	else
    		letterIndex = letterCount;
	}

	private void pickRandomLetterInner() {
	 	// When the pass is used up a new shuffle starts; then a random remaining id is taken and
	 	// removed so it is not repeated in this pass.
	 	if (shuffledLetters == null || shuffledLetters.size() < 1) {
    		reshuffleLetters();
    	}
		int index = random.nextInt(shuffledLetters.size());
		letterIndex = shuffledLetters.get(index);
		shuffledLetters.remove(index);
	}

	// Служебные методы интерфейса
	
	private void showPrevious() {	
		previousLetter();
		showCurrent();
	}

	private void showCurrent() {
		updateLetterViews();
        playSound(1);
	}
	
	private void showNext() {
		nextLetter();
		showCurrent();
	}
	
	private void reshuffleLetters() {
		// Shuffles letterList in place and copies it, so removals from shuffledLetters leave the
		// full list intact for the next pass.
		Collections.shuffle(letterList);
		shuffledLetters = new ArrayList<>(letterList);
	}
	
	private void onPlayModeClick(View view) {
 		// Mode 3 off, which is also its default, calls supportFinishAfterTransition() instead of playing.
 		String defValue = getModeDefaultValue(3);
		String mode = prefs.getString(getModePrefKey(3), defValue);
		if (mode.equals(getModeOffValue(3))) {
	     	supportFinishAfterTransition();		
		}
		else {
			playSound(3);
		}
	}
	
	private void playSound(int modeOn) {
		// No new sound is requested while the activity is finishing.
		if (isFinishing())
			return;
		
		playLetterSoundInner(modeOn);
	}
	
	private void stopAll() {
		// Stops only a playing player, then releases it and sets the field to null.
		stopPlayer();
		releasePlayer();
	}
	
	private void stopPlayer() {
		if (player != null && player.isPlaying()) 
			player.stop();
	}
	
	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
	
	private void loadLetters() {
		Resources res = getResources();
		String pack = getPackageName();
		Locale locale = Locale.getDefault();
		String firstType = getString(R.string.first_style_name);
		String secondType = getString(R.string.second_style_name);
		
		for (int letterId = 1; letterId <= letterCount; letterId++) {
			// Resources are found by name; for letter 5 these are the strings letter_5,
			// letter_5_type and letter_5_word, the drawable letter_5_big, and raw letter_5_1 and
			// letter_5_2, or sound_5_1 and sound_5_2 in exercise mode.
			String id = "letter_" + letterId;
			String soundId = "sound_" + letterId;
			
			int letterSoundRes = res.getIdentifier(
					(exerciseMode ? soundId : id) + "_1", "raw", pack);
			int wordSoundRes = res.getIdentifier(
					(exerciseMode ? soundId : id) + "_2", "raw", pack);
			
			int color;
			String styleName = getString(res.getIdentifier(id + "_type", "string", pack));
			// Style name selects one of three colours; any name other than the first two gets the
			// third.
			if (styleName.equals(firstType))
				color = colorFirst;
			else if (styleName.equals(secondType))
				color = colorSecond;
			else 
				color = colorThird;
			
			String label = getString(res.getIdentifier(id, "string", pack));
			// Label shows the letter as stored and then lowercased, so a stored "B" gives "Bb".
			String text = label + label.toLowerCase(locale);
			String word = getString(res.getIdentifier(id + "_word", "string", pack));

			SpannableString wordSpan = new SpannableString(word.toUpperCase(Locale.getDefault())); 
			int spanStart;
			// Coloured character is the word's first one except for letters 28 and 30 (index 3)
			// and 29 (index 1); the span covers exactly one character.
			switch (letterId) {
				case 29: {
					spanStart = 1;
					break;
				}
				case 30:
				case 28: {
					spanStart = 3;
					break;
				}
				default:
					spanStart = 0;
			}
			wordSpan.setSpan(new ForegroundColorSpan(color), spanStart, spanStart + 1, 0);
			
			int imageId = res.getIdentifier(id + "_big", "drawable", pack);
			// Turns the drawable id into a resource URI for SimpleDraweeView.setImageURI.
			Uri imageUri = ImageRequestBuilder.newBuilderWithResourceId(imageId).build().getSourceUri();
			
			LetterInfo letter = new LetterInfo();
			letter.label = text;
			letter.color = color;
			letter.imageUri = imageUri;
			letter.word = word;
			letter.spannedWord = wordSpan;
			letter.letterSoundRes = letterSoundRes; 
			letter.wordSoundRes = wordSoundRes; 
			
			letters.put(letterId, letter);
		}
	}

	private void updateLetterViews() {
		// Requires loadLetters to have run and letterIndex to be within 1..letterCount.
		LetterInfo letter = letters.get(letterIndex);
		letterText.setTextColor(letter.color);
		letterText.setText(letter.label);
		letterImage.setImageURI(letter.imageUri);
		letterImage.setContentDescription(letter.word);
		wordText.setText(letter.spannedWord);
	}
	
	// Флаги режима слайд-шоу и текущее состояние приостановки 
	// определяют необходимость статуса прогона

	private void updateAutoPlayState() {
		// Acts only on a change: for example, resumed turning true while slideShowActive and
		// screenOn are true starts one slide, and repeated calls with the same result do nothing.
		boolean enabled = resumed && slideShowActive && screenOn;
		
		if (enabled == autoPlaying)
			return;

		// Starting shows and plays the current letter; later slides are scheduled by
		// playerCompletionListener.
		if (enabled)
			startPlayback();
		else
			slideHandler.removeCallbacks(slideRunnable);
		
		autoPlaying = enabled;		
	}
	
	// Флаг разрешения прогона меняется в обработчике нажатия на кнопку, на ней отображаем текущее состояние
	
	private void refreshUi() {
		// Sound is stopped before switching so nothing from the previous mode keeps playing.
		stopAll();
		
		menuLayout.setVisibility(slideShowEnabled ? View.GONE : View.VISIBLE);
		slideShowLayout.setVisibility(slideShowEnabled ? View.VISIBLE : View.GONE);
		// In the slide show the unlock button appears only when the autoplay preference is on, the
		// same case in which back may leave.
		unlockButton.setVisibility(slideShowEnabled && !isAutoPlayEnabled() ? View.GONE : View.VISIBLE);
		prevButton.setVisibility(slideShowEnabled ? View.GONE : View.VISIBLE);
		nextButton.setVisibility(slideShowEnabled ? View.GONE : View.VISIBLE);
		
		playButton.setClickable(!slideShowEnabled);
		
		// Кнопка звучания на скрине слоу шоу всегда скрыта

		if (slideShowEnabled) {
			speakButton.setVisibility(View.GONE);		
			// Each slide show in random order begins a fresh pass.
			if (playOrder.equals(getString(R.string.order_random_value)))
				reshuffleLetters();
		}
		else {
			updateSpeakButton();
		}
		
		// slideShowActive follows slideShowEnabled only here, so updateAutoPlayState starts or
		// stops the loop right after the switch.
		slideShowActive = slideShowEnabled;
		updateAutoPlayState();
	}
	
	private void updateSpeakButton() {
		String defValue = getString(R.string.pref_default_sound_speak);
		// The speak button is hidden only when the speak preference is set to off; unset uses the
		// default.
		String speak = prefs.getString(getString(R.string.pref_key_sound_speak), defValue);
		speakButton.setVisibility(speak.equals(getString(R.string.pref_sound_speak_value_off))
				? View.GONE : View.VISIBLE);
	}

}
