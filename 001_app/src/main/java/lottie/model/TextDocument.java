/*
 * Carries the text and styling of one text block: content, font, size, spacing, colours, alignment
 * and box. The fields are public and mutable. The no-argument constructor leaves them at defaults,
 * so setValues can fill or refill one instance later.
 */
package lottie.model;

import android.graphics.PointF;

import android.support.annotation.ColorInt;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TextDocument {
    /**
     * Horizontal alignment of the lines. Its ordinal feeds hashCode, so reordering the constants
     * changes the hashes.
     */
    public enum Justification {
        LEFT_ALIGN,
        RIGHT_ALIGN,
        CENTER
    }

    public String text;
    public String fontFamily;
    public float baselineShift;
    public Justification justification;
    public int boxWidth;
    public float fontSize;
    public float tracking;
    @ColorInt
    public int fillColor;
    @ColorInt
    public int strokeColor;
    public float lineSpacing;
    public boolean wrapText;
    public PointF boxSize;
    public PointF boxPosition;

    /**
     * Delegates to setValues, so construction and later updates assign the fields the same way.
     */
    public TextDocument(String text, String fontFamily, float baselineShift, Justification justification,
                        int boxWidth, float fontSize, float tracking, @ColorInt int fillColor, @ColorInt int strokeColor,
                        float lineSpacing, boolean wrapText, PointF boxSize, PointF boxPosition) {
        setValues(text, fontFamily, baselineShift, justification, boxWidth, fontSize, tracking, fillColor, strokeColor, lineSpacing, wrapText, boxSize, boxPosition);
    }

    public TextDocument() {
    }

    /**
     * Uses only text, fontFamily, baselineShift, justification, boxWidth, fontSize and fillColor.
     * text, fontFamily and justification must be non-null, or this throws.
     */
    @Override public int hashCode() {
        int result = text.hashCode();
        result = 31 * result + fontFamily.hashCode();
        // baselineShift is added as a float and the sum is truncated to int, so shifts that differ
        // only by a fraction below 1 can hash alike.
        result = (int) (31 * result + baselineShift);
        result = 31 * result + justification.ordinal();
        result = 31 * result + boxWidth;
        // fontSize enters through its raw float bits. Widening to long and folding the two halves
        // keeps the bits for positive sizes and inverts them for negative ones.
        long temp = Float.floatToRawIntBits(fontSize);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + fillColor;
        return result;
    }

    public void setValues(String text, String fontFamily, float baselineShift, Justification justification,
                          int boxWidth, float fontSize, float tracking, @ColorInt int fillColor, @ColorInt int strokeColor,
                          float lineSpacing, boolean wrapText, PointF boxSize, PointF boxPosition) {
        this.text = text;
        this.fontFamily = fontFamily;
        this.baselineShift = baselineShift;
        this.justification = justification;
        this.boxWidth = boxWidth;
        this.fontSize = fontSize;
        this.tracking = tracking;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.lineSpacing = lineSpacing;
        this.wrapText = wrapText;
        this.boxSize = boxSize;
        this.boxPosition = boxPosition;
    }
}
