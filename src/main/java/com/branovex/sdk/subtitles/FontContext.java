/*
 * Builds one TextPaint from a subtitle cue's style attributes and keeps the outline settings next
 * to it, so layout code can measure text and read font metrics from a single object. The
 * constructor sets decoration, size, color and alignment on the paint. It gets the typeface from
 * getTypeFace, which takes the render context's override typeface when one is set and otherwise
 * resolves the named face through SubtitleFonts. In both cases it then applies the style flags
 * computed by getFontStyle.
 */
package com.branovex.sdk.subtitles;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.branovex.android.subtitles.SubtitleFonts;

class FontContext {
    private static final String TAG = "FontContext";
    final TextPaint textPaint;
    final int outlineThicknessPx;
    final int outlineBlurRadiusPx;
    final int outlineColorARGB;
    final int edgeType;
    private final SubtitlesRenderContext renderContext;

    public FontContext(SubtitlesRenderContext renderContext, int textColor, String fontFace, float fontSizePx,
                       boolean underlined, boolean strikeThru, boolean embossed,  // todo: embossed ignored for now
                       boolean bold, boolean italic, boolean oblique, int outlineThicknessPx, int outlineBlurRadiusPx,
                       int outlineColorARGB, int edgeType) {
        this.renderContext = renderContext;
        this.outlineThicknessPx = outlineThicknessPx;
        this.outlineBlurRadiusPx = outlineBlurRadiusPx;
        this.outlineColorARGB = outlineColorARGB;
        this.edgeType = edgeType;
        // Anti-aliasing smooths glyph edges, and LINEAR_TEXT_FLAG lets text scale smoothly with
        // fractional sizes.
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setUnderlineText(underlined);
        textPaint.setStrikeThruText(strikeThru);

        Typeface tf = getTypeFace(fontFace, bold, italic, oblique);
        textPaint.setTypeface(tf);
        textPaint.setTextSize(fontSizePx);
        textPaint.setColor(textColor);
        // With LEFT alignment, the x passed to drawText is the left edge of the run, which matches
        // widths from measureTextWidth.
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    float ascent() {
        // Paint.ascent is negative because it lies above the baseline, so negating it gives a
        // positive height: an ascent of -18 returns 18.
        return -(textPaint.ascent());
    }

    float descent() {
        return textPaint.descent();
    }

    float measureTextWidth(String text) {
        // Null or empty text measures as 0 without calling measureText.
        if (text == null || text.isEmpty()) {
            return 0;
        } else {
            return textPaint.measureText(text);
        }
    }

    /* Android fonts are only specified by their types (normal, sans, monospace, serif). So, for the moment, we only
    // decide on these basic styles, and we use the same face for italics and bold (whereas TTML and ECMA differentiate
    // all of these). */
    @SuppressLint("WrongConstant")
    private Typeface getTypeFace(String fontFace, boolean bold, boolean italic, boolean oblique) {
        int style = getFontStyle(bold, italic, oblique);
        // An override typeface wins, so fontFace is ignored whenever the override style has
        // hasTypeface set.
        if (renderContext.overrideStyle != null && renderContext.overrideStyle.hasTypeface) {
            return SubtitleFonts.getVariant(renderContext.overrideStyle.typeface, style);
        } else {
            return SubtitleFonts.getVariant(SubtitleFonts.get(fontFace, renderContext.context), style);
        }
    }

    private static int getFontStyle(boolean bold, boolean italic, boolean oblique) {
        // Typeface flags add up: bold gives 1, italic 2, and both give 3 (BOLD_ITALIC). Oblique
        // maps to italic because Android has no separate oblique style.
        int style = Typeface.NORMAL;
        if (bold) {
            style += Typeface.BOLD;
        }
        if (italic || oblique) {
            style += Typeface.ITALIC;
        }
        return style;
    }
}
