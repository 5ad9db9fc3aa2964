package lottie.model;

import android.annotation.SuppressLint;
import android.graphics.PointF;

import android.support.annotation.RestrictTo;

/**
 * Represents a single curve from a shape keyframe.
 * <p>
 * This can be multiple curves and a curve end point that are all merged into the same path.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CubicCurve {
  /**
   * The fields are final, but the points are mutable. Setters change them in place, and getters
   * return the live objects, so a caller's edits change this curve.
   */
  private final PointF controlPoint1;
  private final PointF controlPoint2;
  private final PointF vertex;

  public CubicCurve() {
    this.controlPoint1 = new PointF();
    this.controlPoint2 = new PointF();
    this.vertex = new PointF();
  }

  /**
   * The given points are kept without copying and stay shared with the caller.
   */
  public CubicCurve(PointF controlPoint1, PointF controlPoint2, PointF vertex) {
    this.controlPoint1 = controlPoint1;
    this.controlPoint2 = controlPoint2;
    this.vertex = vertex;
  }

  public void setControlPoint2(float x, float y) {
    controlPoint2.set(x, y);
  }

  public PointF getControlPoint2() {
    return controlPoint2;
  }

  public void setControlPoint1(float x, float y) {
    controlPoint1.set(x, y);
  }

  public PointF getControlPoint1() {
    return controlPoint1;
  }

  public void setVertex(float x, float y) {
    vertex.set(x, y);
  }

  public PointF getVertex() {
    return vertex;
  }

  @SuppressLint("DefaultLocale")
  @Override
  public String toString() {
    // Uses the default locale, so the decimal separator may be a comma. Example: v=1.00,2.00
    // cp1=0.00,0.00 cp2=0.00,0.00.
    return String.format("v=%.2f,%.2f cp1=%.2f,%.2f cp2=%.2f,%.2f",
        vertex.x, vertex.y, controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y);
  }
}
