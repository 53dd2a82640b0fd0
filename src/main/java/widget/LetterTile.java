/*
 * Text view with only the two-argument inflation constructor, so it is created from layout XML.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A tile that shows a letter or a word; its tag says what a tap opens.
 */
public class LetterTile extends AppCompatTextView {

	public LetterTile(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
