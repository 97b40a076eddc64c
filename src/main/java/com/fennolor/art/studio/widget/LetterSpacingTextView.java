package com.fennolor.art.studio.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView whose letter spacing is set in hundredths of the text size (10 adds a tenth of an
 * em between letters).
 */
public class LetterSpacingTextView extends AppCompatTextView {

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLetterSpacing(int spacing) {
        // Hundredths to ems: 10 gives 0.1. The inherited float setter, in ems, is still there, so
        // passing a float skips this scaling.
        super.setLetterSpacing(spacing / 100f);
    }
}
