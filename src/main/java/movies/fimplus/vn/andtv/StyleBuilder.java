/*
 * Builds a SubtitlesStyle by mixing constructor arguments with string values read from
 * SharedPreferences, whose keys are themselves string resources. The constructor arguments fix the
 * text color, the font scale and the alpha of a black background. Preferences supply the font, the
 * edge type and the window color, and each opacity is applied only when a related stored color has
 * a nonzero alpha. The edge color and type are then overwritten with fixed values. Every value is
 * parsed from its string on each call, so a malformed stored value makes createSubtitleStyle
 * throw.
 */
package movies.fimplus.vn.andtv;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.branovex.android.subtitles.SubtitleFonts;
import com.branovex.android.subtitles.SubtitlesStyle;

public class StyleBuilder {
    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Text color applied unconditionally as the foreground. It is 0 when the two-argument
     * constructor is used.
     */
    private int mColor;
    /**
     * Used as the alpha channel of a black background after an int cast, so it is meant to be in
     * 0..255; for example 128 gives half-transparent black.
     */
    private float alpha;
    /**
     * Font scale, where 0 means unset and falls back to a scale of 1.
     */
    private float subsize;

    public StyleBuilder(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public StyleBuilder(Context context, SharedPreferences preferences, int color, float alpha, float subtitleSize) {
        this.context = context;
        this.preferences = preferences;
        this.mColor = color;
        this.alpha = alpha;
        this.subsize = subtitleSize;
    }

    public SubtitlesStyle createSubtitleStyle() {
        final SubtitlesStyle.Builder builder = SubtitlesStyle.Builder.create(context, false);
        final int subtitleFontResId = readInt(R.string.prefs_subtitle_font_key, 0);
        builder.typeface(SubtitleFonts.get(subtitleFontResId, context));
        // Zero is treated as unset, so the two-argument constructor yields a scale of 1 rather
        // than an invisible 0.
        if (subsize == 0f) {
            builder.fontScale(1);
        } else {
            builder.fontScale(subsize);
        }


        // The stored foreground color is read only to decide whether text opacity applies, and
        // mColor is what gets set. For example "#80FFFFFF" has alpha 0x80 and enables opacity,
        // while "0" or "Default" skips it.
        final Integer foregroundColor = color(R.string.prefs_subtitle_foreground_color_key);
        builder.foregroundColor(mColor, true);
        if (foregroundColor != null && Color.alpha(foregroundColor) > 0) {
            builder.foregroundOpacity(readFloat(R.string.prefs_subtitle_text_opacity_key, 1));
        }

        final int edgeType = readInt(R.string.prefs_subtitle_edge_type_key, SubtitlesStyle.DEFAULT_EDGE_TYPE);
        // The second argument is true only when the stored edge type equals the library default.
        builder.edgeType(edgeType, edgeType == SubtitlesStyle.DEFAULT_EDGE_TYPE);

        Integer edgeColor = color(R.string.prefs_subtitle_edge_color_key);
        if (edgeColor != null) {
            builder.edgeColor(edgeColor, true);
        }


        builder.backgroundColor(Color.argb((int) alpha, 0, 0, 0), true);
        // Background opacity is gated on the stored edge color's alpha, not on the background
        // color.
        if (edgeColor != null && Color.alpha(edgeColor) > 0) {
            builder.backgroundOpacity(readFloat(R.string.prefs_subtitle_background_opacity_key, 1));
        }

        final Integer windowColor = color(R.string.prefs_subtitle_window_color_key);
        if (windowColor != null) {
            builder.windowColor(windowColor, true);
        }
        if (windowColor != null && Color.alpha(windowColor) > 0) {
            builder.windowOpacity(readFloat(R.string.prefs_subtitle_window_opacity_key, 1));
        }
        // These overwrite the edge color and type chosen from preferences above, so the final edge
        // is always black with type 1.
        builder.edgeColor(Color.BLACK, true);
        builder.edgeType(1, true);
        // Any exception from setting the margin is swallowed, leaving the builder's existing
        // margin in place.
        try {
            builder.bottomMargin(SubtitlesStyle.DEFAULT_BOTTOM_MARGIN - 20);
        } catch (Exception ignored) {
        }
        return builder.get();
    }

    /**
     * Returns null for a missing key or "Default", 0 for "0", and otherwise Color.parseColor,
     * which accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on
     * anything else.
     */
    private Integer color(int resId) {
        final String str = preferences.getString(key(resId), "Default");
        if (str.equals("Default")) {
            return null;
        } else if (str.equals("0")) {
            return 0;
        } else {
            int result = Color.parseColor(str);
            return result;
        }
    }

    /**
     * A missing key yields defaultValue, and an unparsable string throws NumberFormatException to
     * the caller.
     */
    private float readFloat(int resId, float defaultValue) {
        final String string = preferences.getString(key(resId), null);
        return string == null ? defaultValue : Float.parseFloat(string);
    }

    private int readInt(int resId, int defaultValue) {
        final String string = preferences.getString(key(resId), null);
        return string == null ? defaultValue : Integer.parseInt(string);
    }

    /**
     * Preference keys are resolved from string resources on every read.
     */
    private String key(int resId) {
        return context.getResources().getString(resId);
    }
}
