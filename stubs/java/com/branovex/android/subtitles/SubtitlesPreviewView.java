// Stand-in for the player SDK (not available): a sample subtitle line drawn with a SubtitlesStyle.
package com.branovex.android.subtitles;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class SubtitlesPreviewView extends TextView {
    private static final float BASE_TEXT_SIZE_SP = 20f;

    public SubtitlesPreviewView(Context context) {
        this(context, null);
    }

    public SubtitlesPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setSubtitlesStyle(SubtitlesStyle style) {
        setTextColor(style.foregroundColor);
        setBackgroundColor(style.backgroundColor);
        setTypeface(style.typeface);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, BASE_TEXT_SIZE_SP * style.fontScale);
    }
}
