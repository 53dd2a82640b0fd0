/*
 * Plain holder of one letter's text, colour, picture, word and sound resource ids.
 */
package galnolix.games.kids.alphabet;

import android.net.Uri;
import android.text.SpannableString;

/**
 * What LetterActivity shows and plays for one letter.
 */
class LetterInfo {
	String label;
	int color;
	Uri imageUri;
	String word;
	SpannableString spannedWord;
	int letterSoundRes;
	int wordSoundRes;
}
