// Stand-in for the player SDK (not available): the fonts subtitles can be drawn with.
package com.branovex.android.subtitles;

import android.content.Context;
import android.graphics.Typeface;

public final class SubtitleFonts {
    private static final Typeface[] FONTS = {Typeface.DEFAULT, Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE};

    private SubtitleFonts() {
    }

    /** Returns the font at the given index of the font setting, or the default font. */
    public static Typeface get(int index, Context context) {
        return index > 0 && index < FONTS.length ? FONTS[index] : Typeface.DEFAULT;
    }
}
