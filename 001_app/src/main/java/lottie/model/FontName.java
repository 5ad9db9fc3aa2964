/*
 * Names a font together with its size and ascent, and tests other names against it.
 */
package lottie.model;

public class FontName {
  public final float ascent;
  public final float size;
  private final String name;

  public FontName(String name, float size, float ascent) {
    this.name = name;
    this.ascent = ascent;
    this.size = size;
  }

  public boolean matches(String name) {
    if (this.name.equalsIgnoreCase(name)) {
      return true;
    }
    // Also accepts a stored name that ends in one carriage return, so "Arial\r" matches "arial".
    if (this.name.endsWith("\r") &&
        this.name.substring(0, this.name.length() - 1).equalsIgnoreCase(name)) {
      return true;
    }
    return false;
  }
}
