/*
 * Describes one font by family, name and style, with its ascent. The Typeface is not known at
 * construction: it stays null until setTypeface is called, so callers of getTypeface must allow
 * for null.
 */
package lottie.model;

import android.graphics.Typeface;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Font {
  private final String family;
  private final String name;
  private final String style;
  private final float ascent;

  private Typeface typeface;

  public Font(String family, String name, String style, float ascent) {
    this.family = family;
    this.name = name;
    this.style = style;
    this.ascent = ascent;
  }

  public String getFamily() {
    return family;
  }

  public void setTypeface(Typeface typeface) {
    this.typeface = typeface;
  }

  public String getName() {
    return name;
  }

  public Typeface getTypeface() {
    return typeface;
  }

  public String getStyle() {
    return style;
  }

}
