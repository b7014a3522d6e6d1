/*
 * Holds an immutable set of subtitle appearance settings: colors, edge effect, typeface, font
 * scale and size, margins and image scaling. Instances come only from the nested Builder or from a
 * Parcel. A Builder starts from the public default fields, from the device caption settings, or
 * from an existing style. It collects values through chained setters, some of which normalize
 * their input, and get() snapshots the current values into a new style. Most settings are paired
 * with a has flag that records whether the value was supplied deliberately. writeToParcel and the
 * Parcel constructor share one field order, and equals and hashCode cover the same fields.
 */
package com.branovex.android.subtitles;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.accessibility.CaptioningManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Every instance field is public and final, so a style cannot change after construction. To alter
 * one, copy it with Builder.create(style), change the copy and call get().
 */
public class SubtitlesStyle implements Parcelable {

    /**
     * Source-only marker for int parameters carrying the EDGE_TYPE_* values; it declares no
     * members, so it restricts nothing by itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EdgeType {

    }

    /**
     * Edge effect kinds stored in edgeType; any negative value passed to Builder.edgeType is
     * turned into EDGE_TYPE_NONE.
     */
    public final static int EDGE_TYPE_NONE = 0;
    public final static int EDGE_TYPE_OUTLINE = 1;
    public final static int EDGE_TYPE_DROP_SHADOW = 2;
    public final static int EDGE_TYPE_RAISED = 3;
    public final static int EDGE_TYPE_DEPRESSED = 4;

    /**
     * Values for imageScalingMode; Builder.imageScalingMode stores whatever int it receives
     * without checking it against these.
     */
    public final static int IMAGE_SCALE_FILL = 0;
    public final static int IMAGE_SCALE_WIDTH_BOTTOM = 1;
    public final static int IMAGE_SCALE_WIDTH_TOP = 2;
    public final static int IMAGE_SCALE_FIT = 3;

    /**
     * Source-only marker on the parameter of Builder.imageScalingMode; having no members, it
     * documents the IMAGE_SCALE_* values rather than enforcing them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageScalingMode {

    }

    public final static int DEFAULT_IMAGE_SCALING_MODE = IMAGE_SCALE_FILL;

    /**
     * The DEFAULT_* fields from here on are not final. Reassigning one changes the starting values
     * of every Builder created afterwards, because the Builder field initializers read them when
     * each Builder is constructed. Styles that were already built keep their values.
     */
    public static int DEFAULT_FOREGROUND_COLOR = Color.WHITE;

    public static int DEFAULT_BACKGROUND_COLOR = Color.TRANSPARENT;

    public static int DEFAULT_WINDOW_COLOR = Color.TRANSPARENT;

    public static int DEFAULT_EDGE_COLOR = Color.TRANSPARENT;

    public static int DEFAULT_REGION_COLOR = Color.TRANSPARENT;
    /**
     * The thickness default of 2 is stored even when hasEdgeThickness stays false.
     */
    public static int DEFAULT_EDGE_THICKNESS = 2;

    public static int DEFAULT_LEFT_MARGIN = 0;
    public static int DEFAULT_TOP_MARGIN = 0;
    public static int DEFAULT_RIGHT_MARGIN = 0;
    public static int DEFAULT_BOTTOM_MARGIN = 0;

    public static boolean DEFAULT_DRAW_BEYOND_VIDEO_AREA = false;

    public static int DEFAULT_EDGE_BLUR_RADIUS = 0;

    public static int DEFAULT_EDGE_TYPE = EDGE_TYPE_NONE;

    public static float DEFAULT_FONT_SCALE = 1.0f;

    /**
     * Shared typeface default; Builder.typeface treats any typeface equal to this one as not
     * explicitly set.
     */
    public static Typeface DEFAULT_TYPEFACE = Typeface.DEFAULT;

    public final int foregroundColor;

    public final int backgroundColor;

    public final int windowColor;

    public final int edgeColor;

    public final int regionColor;

    public final int edgeType;

    public final int edgeThickness;

    public final int edgeBlurRadius;

    /**
     * After a round trip through a Parcel this holds a typeface created from the default family
     * with only the original style (bold or italic) applied.
     */
    public final Typeface typeface;

    /**
     * Multiplier for the text size; Builder.fontScale replaces zero or negative input with
     * DEFAULT_FONT_SCALE.
     */
    public final float fontScale;

    /**
     * Read together with hasFontSize; the Builder leaves it at 0 until fontSize is called.
     */
    public final int fontSize;

    /**
     * Each has flag records whether its paired value was supplied deliberately, for example by the
     * system caption settings on API 21 and later, rather than left at its default. The paired
     * value is stored either way.
     */
    public final boolean hasFontSize;

    public final boolean hasForegroundColor;

    public final boolean hasBackgroundColor;

    public final boolean hasWindowColor;

    public final boolean hasEdgeColor;

    public final boolean hasEdgeType;

    public final boolean hasEdgeThickness;

    public final boolean hasEdgeBlurRadius;

    public final boolean hasTypeface;

    public final boolean hasRegionColor;

    /**
     * Margins are stored in pixels exactly as passed to the Builder, with no conversion or range
     * check.
     */
    public final int bottomMargin;

    public final int topMargin;

    public final int leftMargin;

    public final int rightMargin;

    public final boolean drawBeyondVideoArea;

    /**
     * Defaults to IMAGE_SCALE_FILL through DEFAULT_IMAGE_SCALING_MODE.
     */
    public final int imageScalingMode;

    /**
     * Reached only from Builder.get(). The argument order differs from the field declaration
     * order: edgeThickness and edgeBlurRadius come before edgeType, and hasEdgeThickness comes
     * before hasEdgeType. A new parameter must therefore be added at the matching position in
     * get().
     */
    private SubtitlesStyle(int foregroundColor, int backgroundColor, int windowColor,
                           int edgeColor, int regionColor, int edgeThickness,
                           int edgeBlurRadius,
                           int edgeType, Typeface typeface, float fontScale, int fontSize,
                           boolean hasFontSize, boolean hasForegroundColor,
                           boolean hasBackgroundColor,
                           boolean hasWindowColor, boolean hasEdgeColor, boolean hasEdgeThickness,
                           boolean hasEdgeBlurRadius,
                           boolean hasEdgeType, boolean hasTypeface, boolean hasRegionColor,
                           int bottomMargin,
                           int topMargin,
                           int leftMargin, int rightMargin, boolean drawBeyondVideoArea, int imageScalingMode) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeColor = edgeColor;
        this.regionColor = regionColor;
        this.edgeThickness = edgeThickness;
        this.edgeBlurRadius = edgeBlurRadius;
        this.edgeType = edgeType;
        this.typeface = typeface;
        this.fontScale = fontScale;
        this.fontSize = fontSize;
        this.hasFontSize = hasFontSize;
        this.hasForegroundColor = hasForegroundColor;
        this.hasBackgroundColor = hasBackgroundColor;
        this.hasWindowColor = hasWindowColor;
        this.hasEdgeColor = hasEdgeColor;
        this.hasEdgeType = hasEdgeType;
        this.hasEdgeThickness = hasEdgeThickness;
        this.hasEdgeBlurRadius = hasEdgeBlurRadius;
        this.hasTypeface = hasTypeface;
        this.hasRegionColor = hasRegionColor;
        this.bottomMargin = bottomMargin;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.drawBeyondVideoArea = drawBeyondVideoArea;
        this.imageScalingMode = imageScalingMode;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a mismatch would shift
     * every later read onto the wrong value. Here imageScalingMode is read before
     * drawBeyondVideoArea, the reverse of the constructor's parameter order.
     */
    protected SubtitlesStyle(Parcel in) {
        foregroundColor = in.readInt();
        backgroundColor = in.readInt();
        windowColor = in.readInt();
        edgeColor = in.readInt();
        regionColor = in.readInt();
        edgeType = in.readInt();
        edgeThickness = in.readInt();
        edgeBlurRadius = in.readInt();
        // Only the typeface style int was written, so a fresh typeface is created from the default
        // family with that style.
        typeface = Typeface.create((Typeface) null, in.readInt());
        fontScale = in.readFloat();
        fontSize = in.readInt();
        // Booleans travel as single bytes, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        hasFontSize = in.readByte() != 0;
        hasForegroundColor = in.readByte() != 0;
        hasBackgroundColor = in.readByte() != 0;
        hasWindowColor = in.readByte() != 0;
        hasEdgeColor = in.readByte() != 0;
        hasEdgeType = in.readByte() != 0;
        hasEdgeThickness = in.readByte() != 0;
        hasEdgeBlurRadius = in.readByte() != 0;
        hasTypeface = in.readByte() != 0;
        hasRegionColor = in.readByte() != 0;
        bottomMargin = in.readInt();
        topMargin = in.readInt();
        leftMargin = in.readInt();
        rightMargin = in.readInt();
        imageScalingMode = in.readInt();
        drawBeyondVideoArea = in.readByte() != 0;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(foregroundColor);
        dest.writeInt(backgroundColor);
        dest.writeInt(windowColor);
        dest.writeInt(edgeColor);
        dest.writeInt(regionColor);
        dest.writeInt(edgeType);
        dest.writeInt(edgeThickness);
        dest.writeInt(edgeBlurRadius);
        // Writes only getStyle(), so the typeface family is not transmitted; the reader rebuilds a
        // typeface from this style int alone.
        dest.writeInt(typeface.getStyle());
        dest.writeFloat(fontScale);
        dest.writeInt(fontSize);
        dest.writeByte((byte) (hasFontSize ? 1 : 0));
        dest.writeByte((byte) (hasForegroundColor ? 1 : 0));
        dest.writeByte((byte) (hasBackgroundColor ? 1 : 0));
        dest.writeByte((byte) (hasWindowColor ? 1 : 0));
        dest.writeByte((byte) (hasEdgeColor ? 1 : 0));
        dest.writeByte((byte) (hasEdgeType ? 1 : 0));
        dest.writeByte((byte) (hasEdgeThickness ? 1 : 0));
        dest.writeByte((byte) (hasEdgeBlurRadius ? 1 : 0));
        dest.writeByte((byte) (hasTypeface ? 1 : 0));
        dest.writeByte((byte) (hasRegionColor ? 1 : 0));
        dest.writeInt(bottomMargin);
        dest.writeInt(topMargin);
        dest.writeInt(leftMargin);
        dest.writeInt(rightMargin);
        dest.writeInt(imageScalingMode);
        dest.writeByte((byte) (drawBeyondVideoArea ? 1 : 0));
    }

    /**
     * Required by the Parcelable contract. createFromParcel delegates to the Parcel constructor,
     * and newArray only allocates an array of nulls.
     */
    public static final Creator<SubtitlesStyle> CREATOR = new Creator<SubtitlesStyle>() {
        @Override
        public SubtitlesStyle createFromParcel(Parcel in) {
            return new SubtitlesStyle(in);
        }

        @Override
        public SubtitlesStyle[] newArray(int size) {
            return new SubtitlesStyle[size];
        }
    };

    /**
     * Compares every instance field, primitives first and the typeface last through its own
     * equals. The font scale uses Float.compare, so NaN equals NaN while 0.0f and -0.0f differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SubtitlesStyle that = (SubtitlesStyle) o;

        if (foregroundColor != that.foregroundColor)
            return false;
        if (backgroundColor != that.backgroundColor)
            return false;
        if (windowColor != that.windowColor)
            return false;
        if (edgeColor != that.edgeColor)
            return false;
        if (regionColor != that.regionColor)
            return false;
        if (edgeType != that.edgeType)
            return false;
        if (edgeThickness != that.edgeThickness)
            return false;
        if (edgeBlurRadius != that.edgeBlurRadius)
            return false;
        if (Float.compare(that.fontScale, fontScale) != 0)
            return false;
        if (fontSize != that.fontSize)
            return false;
        if (hasFontSize != that.hasFontSize)
            return false;
        if (hasForegroundColor != that.hasForegroundColor)
            return false;
        if (hasBackgroundColor != that.hasBackgroundColor)
            return false;
        if (hasWindowColor != that.hasWindowColor)
            return false;
        if (hasEdgeColor != that.hasEdgeColor)
            return false;
        if (hasEdgeType != that.hasEdgeType)
            return false;
        if (hasEdgeThickness != that.hasEdgeThickness)
            return false;
        if (hasEdgeBlurRadius != that.hasEdgeBlurRadius)
            return false;
        if (hasTypeface != that.hasTypeface)
            return false;
        if (hasRegionColor != that.hasRegionColor)
            return false;
        if (bottomMargin != that.bottomMargin)
            return false;
        if (topMargin != that.topMargin)
            return false;
        if (leftMargin != that.leftMargin)
            return false;
        if (rightMargin != that.rightMargin)
            return false;
        if (imageScalingMode != that.imageScalingMode)
            return false;
        if (drawBeyondVideoArea != that.drawBeyondVideoArea)
            return false;
        return typeface.equals(that.typeface);

    }

    /**
     * Folds the same fields as equals into a base-31 polynomial, with booleans counted as 1 or 0,
     * so equal styles hash equally; int overflow simply wraps.
     */
    @Override
    public int hashCode() {
        int result = foregroundColor;
        result = 31 * result + backgroundColor;
        result = 31 * result + windowColor;
        result = 31 * result + edgeColor;
        result = 31 * result + regionColor;
        result = 31 * result + edgeType;
        result = 31 * result + edgeThickness;
        result = 31 * result + edgeBlurRadius;
        result = 31 * result + typeface.hashCode();
        // Both zero scales contribute 0, because -0.0f != +0.0f is false; any other scale
        // contributes its raw IEEE bit pattern.
        result = 31 * result + (fontScale != +0.0f ? Float.floatToIntBits(fontScale) : 0);
        result = 31 * result + fontSize;
        result = 31 * result + (hasFontSize ? 1 : 0);
        result = 31 * result + (hasForegroundColor ? 1 : 0);
        result = 31 * result + (hasBackgroundColor ? 1 : 0);
        result = 31 * result + (hasWindowColor ? 1 : 0);
        result = 31 * result + (hasEdgeColor ? 1 : 0);
        result = 31 * result + (hasEdgeType ? 1 : 0);
        result = 31 * result + (hasEdgeThickness ? 1 : 0);
        result = 31 * result + (hasEdgeBlurRadius ? 1 : 0);
        result = 31 * result + (hasTypeface ? 1 : 0);
        result = 31 * result + (hasRegionColor ? 1 : 0);
        result = 31 * result + bottomMargin;
        result = 31 * result + topMargin;
        result = 31 * result + leftMargin;
        result = 31 * result + rightMargin;
        result = 31 * result + imageScalingMode;
        result = 31 * result + (drawBeyondVideoArea ? 1 : 0);
        return result;
    }

    /**
     * Mutable accumulator for style settings in which every setter returns this for chaining.
     * get() may be called repeatedly, and each call produces an independent immutable snapshot of
     * the current values.
     */
    public static class Builder {

        private int foregroundColor = DEFAULT_FOREGROUND_COLOR;
        private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
        private int windowColor = DEFAULT_WINDOW_COLOR;
        private int edgeColor = DEFAULT_EDGE_COLOR;
        private int regionColor = DEFAULT_REGION_COLOR;
        private int edgeThickness = DEFAULT_EDGE_THICKNESS;

        private Typeface typeface = DEFAULT_TYPEFACE;
        /**
         * Has no initializer, so the size is 0 and hasFontSize is false until fontSize(...) is
         * called.
         */
        private int fontSize;
        private float fontScale = DEFAULT_FONT_SCALE;
        private int edgeBlurRadius = DEFAULT_EDGE_BLUR_RADIUS;
        private int edgeType = DEFAULT_EDGE_TYPE;

        // Has values
        private boolean hasFontSize;
        private boolean hasForegroundColor;
        private boolean hasBackgroundColor;
        private boolean hasWindowColor;
        private boolean hasEdgeColor;
        private boolean hasEdgeType;
        private boolean hasEdgeThickness;
        private boolean hasEdgeBlurRadius;
        private boolean hasTypeface;
        private boolean hasRegionColor;

        /**
         * Margins, the drawBeyondVideoArea switch and the scaling mode have no has flags; their
         * setters simply overwrite these values.
         */
        private int bottomMarginPx = DEFAULT_BOTTOM_MARGIN;
        private int topMarginPx = DEFAULT_TOP_MARGIN;
        private int leftMarginPx = DEFAULT_LEFT_MARGIN;
        private int rightMarginPx = DEFAULT_RIGHT_MARGIN;
        private boolean drawBeyondVideoArea = DEFAULT_DRAW_BEYOND_VIDEO_AREA;
        private int imageScalingMode = DEFAULT_IMAGE_SCALING_MODE;

        /**
         * Private, so instances come only from the static create methods.
         */
        private Builder() {

        }


        /**
         * Stores the full ARGB value, replacing any alpha set earlier by foregroundOpacity. To
         * keep a chosen transparency, call the opacity setter afterwards or use
         * foregroundColorRGB.
         */
        public Builder foregroundColor(int color, boolean hasColor) {
            this.foregroundColor = color;
            this.hasForegroundColor = hasColor;
            return this;
        }

        /**
         * Takes red, green and blue from color but keeps the alpha of the current foregroundColor.
         * For example, with a current color at alpha 128 and color = Color.RED, the result is red
         * at alpha 128.
         */
        public Builder foregroundColorRGB(int color, boolean hasColor) {
            // We also include the alpha of the actual foreground color
            return foregroundColor(Color.argb(Color.alpha(foregroundColor), Color.red(color), Color.green(color), Color.blue(color)), hasColor);
        }

        /**
         * Like foregroundColor, this overwrites the alpha as well and sets the flag to the given
         * value.
         */
        public Builder backgroundColor(int color, boolean hasColor) {
            this.backgroundColor = color;
            this.hasBackgroundColor = hasColor;
            return this;
        }

        /**
         * Keeps the current background alpha. The default background is transparent (alpha 0), so
         * this alone leaves the background invisible until backgroundOpacity is called.
         */
        public Builder backgroundColorRGB(int color, boolean hasColor) {
            // We also include the alpha of the actual background color
            return backgroundColor(Color.argb(Color.alpha(backgroundColor), Color.red(color), Color.green(color), Color.blue(color)), hasColor);
        }

        public Builder windowColor(int color, boolean hasColor) {
            this.windowColor = color;
            this.hasWindowColor = hasColor;
            return this;
        }

        /**
         * Keeps the current window alpha. The window default is transparent, so the result stays
         * at alpha 0 unless windowOpacity or windowColor set a visible alpha.
         */
        public Builder windowColorRGB(int color, boolean hasColor) {
            // We also include the alpha of the actual window color
            return windowColor(Color.argb(Color.alpha(windowColor), Color.red(color), Color.green(color), Color.blue(color)), hasColor);
        }

        public Builder edgeColor(int edgeColor, boolean hasEdgeColor) {
            this.edgeColor = edgeColor;
            this.hasEdgeColor = hasEdgeColor;
            return this;
        }

        /**
         * The value is stored in pixels as given, with no check for negatives.
         */
        public Builder edgeThickness(int edgeThicknessPx, boolean hasEdgeThickness) {
            this.edgeThickness = edgeThicknessPx;
            this.hasEdgeThickness = hasEdgeThickness;
            return this;
        }

        public Builder edgeBlurRadius(int edgeBlurRadius, boolean hasEdgeBlurRadius) {
            this.edgeBlurRadius = edgeBlurRadius;
            this.hasEdgeBlurRadius = hasEdgeBlurRadius;
            return this;
        }

        public Builder regionColor(int regionColor, boolean hasRegionColor){
            this.regionColor = regionColor;
            this.hasRegionColor = hasRegionColor;
            return this;
        }

        /**
         * Sets the region color opacity
         *
         * @param opacity A value between 0 and 1
         */
        public Builder regionOpacity(float opacity) {
            // Changes only the alpha channel and leaves hasRegionColor as it was; applyOpacity
            // sets the range and rounding.
            regionColor = applyOpacity(opacity, regionColor);
            return this;
        }

        /**
         * Margin setters take pixels and have no has flag.
         */
        public Builder bottomMargin(int pixels) {
            this.bottomMarginPx = pixels;
            return this;
        }

        public Builder topMargin(int pixels) {
            this.topMarginPx = pixels;
            return this;
        }

        public Builder leftMargin(int pixels) {
            this.leftMarginPx = pixels;
            return this;
        }

        public Builder rightMargin(int pixels) {
            this.rightMarginPx = pixels;
            return this;
        }

        public Builder drawBeyondVideoArea(boolean drawBeyondVideoArea) {
            this.drawBeyondVideoArea = drawBeyondVideoArea;
            return this;
        }

        /**
         * Takes alpha from the current edgeColor, which is transparent by default, so this alone
         * yields alpha 0 unless an earlier edgeColor call set a visible alpha. The Builder has no
         * edge opacity setter.
         */
        public Builder edgeColorRGB(int color, boolean hasColor) {
            // We include the alpha of the previous or of the default color
            return edgeColor(Color.argb(Color.alpha(edgeColor), Color.red(color), Color.green(color), Color.blue(color)), hasColor);
        }

        /**
         * A negative edge type overrides the given flag and resets the value to EDGE_TYPE_NONE
         * with hasEdgeType false, so edgeType(-1, true) ends up unset. Values above
         * EDGE_TYPE_DEPRESSED are stored unchecked.
         */
        public Builder edgeType(int edgeType, boolean hasEdgeType) {
            if (edgeType >= 0) {
                this.edgeType = edgeType;
                this.hasEdgeType = hasEdgeType;
            } else {
                this.edgeType = DEFAULT_EDGE_TYPE;
                this.hasEdgeType = false;
            }
            return this;
        }

        public Builder fontScale(float fontScale) {
            // Zero or negative scales fall back to DEFAULT_FONT_SCALE, so 0 becomes 1.0f while
            // 1.5f is kept. There is no has flag for the scale.
            this.fontScale = fontScale <= 0 ? DEFAULT_FONT_SCALE : fontScale;
            return this;
        }

        public Builder fontSize(int fontSize, boolean hasFontSize) {
            this.fontSize = fontSize;
            this.hasFontSize = hasFontSize;
            return this;
        }

        /**
         * Derives the flag instead of taking one. Null resets to DEFAULT_TYPEFACE and counts as
         * unset, a typeface equal to DEFAULT_TYPEFACE also counts as unset, and any other typeface
         * counts as set.
         */
        public Builder typeface(Typeface typeface) {
            if (typeface == null) {
                this.typeface = DEFAULT_TYPEFACE;
                this.hasTypeface = false;
            } else {
                this.typeface = typeface;
                this.hasTypeface = !typeface.equals(DEFAULT_TYPEFACE);
            }
            return this;
        }

        /**
         * Sets the foreground color opacity
         *
         * @param opacity A value between 0 and 1
         */
        public Builder foregroundOpacity(float opacity) {
            // Rewrites only the alpha and does not touch hasForegroundColor; for example, 0.5 on
            // opaque white gives white at alpha 127.
            foregroundColor = applyOpacity(opacity, foregroundColor);
            return this;
        }

        /**
         * Sets the background color opacity
         *
         * @param opacity A value between 0 and 1
         */
        public Builder backgroundOpacity(float opacity) {
            // Same as foregroundOpacity, applied to the background color.
            backgroundColor = applyOpacity(opacity, backgroundColor);
            return this;
        }

        /**
         * Sets the window color opacity
         *
         * @param opacity A value between 0 and 1
         */
        public Builder windowOpacity(float opacity) {
            windowColor = applyOpacity(opacity, windowColor);
            return this;
        }


        /**
         * Sets the image scaling mode.
         */
        public Builder imageScalingMode(@ImageScalingMode int imageScalingMode) {
            this.imageScalingMode = imageScalingMode;
            return this;
        }

        /**
         * Rejects opacity outside [0, 1] with IllegalArgumentException, then replaces the alpha
         * with 255 * opacity truncated toward zero while keeping red, green and blue. So 1 gives
         * 255, 0.5 gives 127 (from 127.5) and 0 gives 0. NaN fails both comparisons, passes the
         * check and casts to alpha 0.
         */
        private int applyOpacity(float opacity, int color) {
            if (opacity < 0 || opacity > 1) {
                throw new IllegalArgumentException("Opacity value needs to be 0 <= value <= 1. A value of " + opacity + " is not supported");
            }
            return Color.argb((int) (255f * opacity), Color.red(color), Color.green(color), Color.blue(color));
        }

        /**
         * Passes the values in the private constructor's parameter order, with the margins taken
         * from the *Px fields.
         */
        public SubtitlesStyle get() {
            return new SubtitlesStyle(foregroundColor, backgroundColor, windowColor, edgeColor, regionColor, edgeThickness, edgeBlurRadius,
                    edgeType, typeface, fontScale, fontSize, hasFontSize,
                    hasForegroundColor, hasBackgroundColor, hasWindowColor, hasEdgeColor, hasEdgeThickness, hasEdgeBlurRadius, hasEdgeType, hasTypeface, hasRegionColor, bottomMarginPx, topMarginPx,
                    leftMarginPx, rightMarginPx, drawBeyondVideoArea, imageScalingMode);
        }

        /**
         * Creates a builder instance. If you want to initialize it with the
         * system subtitle settings simply set fromSystem to true.
         */
        public static Builder create(Context context, boolean fromSystem) {
            // On API 21 and later, reads the system style together with its own has flags. On API
            // 19 and 20, it reads a subset and marks each read value as set. When fromSystem is
            // false, or on older devices, it returns a Builder holding plain defaults.
            if (fromSystem && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return createFromSystemSettingsV21(context);
            } else if (fromSystem && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return createFromSystemSettingsV19(context);
            } else {
                return new Builder();
            }
        }


        /**
         * Copies through the setters, so their rules apply again. hasTypeface is recomputed from
         * the typeface rather than copied, a negative edge type is reset, and a non-positive font
         * scale becomes the default.
         */
        public static Builder create(SubtitlesStyle style) {
            return new Builder().foregroundColor(style.foregroundColor, style.hasForegroundColor)
                    .backgroundColor(style.backgroundColor, style.hasBackgroundColor)
                    .windowColor(style.windowColor, style.hasWindowColor)
                    .edgeColor(style.edgeColor, style.hasEdgeColor)
                    .regionColor(style.regionColor, style.hasRegionColor)
                    .edgeThickness(style.edgeThickness, style.hasEdgeThickness)
                    .edgeBlurRadius(style.edgeBlurRadius, style.hasEdgeBlurRadius)
                    .edgeType(style.edgeType, style.hasEdgeType)
                    .fontScale(style.fontScale)
                    .fontSize(style.fontSize, style.hasFontSize)
                    .typeface(style.typeface)
                    .bottomMargin(style.bottomMargin)
                    .topMargin(style.topMargin)
                    .leftMargin(style.leftMargin)
                    .rightMargin(style.rightMargin)
                    .drawBeyondVideoArea(style.drawBeyondVideoArea)
                    .imageScalingMode(style.imageScalingMode);
        }


        @TargetApi(Build.VERSION_CODES.KITKAT)
        private static Builder createFromSystemSettingsV19(Context context) {
            // Reads the font scale, typeface, edge type, edge color, background and foreground,
            // and flags each of these colors and the edge type as set. The window and region
            // colors keep their defaults. A negative system edge type still ends up unset through
            // edgeType.
            final CaptioningManager systemCaptionManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
            final CaptioningManager.CaptionStyle style = systemCaptionManager.getUserStyle();
            return new Builder().fontScale(systemCaptionManager.getFontScale())
                    .typeface(style.getTypeface()).edgeType(style.edgeType, true)
                    .edgeColor(style.edgeColor, true).backgroundColor(style.backgroundColor, true)
                    .foregroundColor(style.foregroundColor, true);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private static Builder createFromSystemSettingsV21(Context context) {
            // Uses the has*() methods of CaptionStyle, so system values the user left unspecified
            // are stored but flagged unset. This path also reads the window color, which the API
            // 19 path skips.
            final CaptioningManager systemCaptionManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
            final CaptioningManager.CaptionStyle style = systemCaptionManager.getUserStyle();
            return new Builder().fontScale(systemCaptionManager.getFontScale())
                    .typeface(style.getTypeface()).edgeType(style.edgeType, style.hasEdgeType())
                    .edgeColor(style.edgeColor, style.hasEdgeColor()).backgroundColor(style.backgroundColor, style.hasBackgroundColor())
                    .foregroundColor(style.foregroundColor, style.hasForegroundColor()).windowColor(style.windowColor, style.hasWindowColor());
        }
    }

}
