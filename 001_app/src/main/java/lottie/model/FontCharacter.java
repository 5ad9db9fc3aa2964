/*
 * Holds the glyph outlines and the width of one character in a given font family and style. Its
 * hash mixes the character, style and family, so a glyph can be looked up by that triple without
 * building an instance.
 */
package lottie.model;

import android.support.annotation.RestrictTo;

import java.util.List;

import app.lottie.ShapeData;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FontCharacter {
  private final List<ShapeData> shapeData;
  private final char character;
  private final double size;
  private final double width;
  private final String fontFamily;
  private final String style;

  public FontCharacter(List<ShapeData> shapeData, char character, double size, double width, String fontFamily, String style) {
    this.shapeData = shapeData;
    this.character = character;
    this.size = size;
    this.width = width;
    this.fontFamily = fontFamily;
    this.style = style;
  }

  /**
   * Uses the usual multiply-by-31 mix: for 'A' (65) the result is 31*(31*65 + style.hashCode()) +
   * fontFamily.hashCode(). style and fontFamily must be non-null.
   */
  public static int hash(char character, String style, String fontFamily) {
    int result = character;
    result = 31 * result + style.hashCode();
    result = 31 * result + fontFamily.hashCode();
    return result;
  }

  @Override public int hashCode() {
    return hash(character, style, fontFamily);
  }

  public double getWidth() {
    return width;
  }

  public List<ShapeData> getShapes() {
    return shapeData;
  }

}
