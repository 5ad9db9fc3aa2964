/*
 * Static helpers for drawing: linear interpolation, clamping, range checks, point addition,
 * integer floor modulo, and turning a ShapePath of cubic curves into an android.graphics.Path.
 */
package app.lottie;

import android.graphics.Path;
import android.graphics.PointF;

import com.bytedance.component.sdk.annotation.FloatRange;

import lottie.model.CubicCurve;

import shape.ShapePath;

public class MathUtils {
    private static final PointF tempPoint = new PointF();

    public static float lerp(float a, float b, @FloatRange(from = 0, to = 1) float progress) {
        return a + progress * (b - a);
    }

    public static int lerpInt(int a, int b, @FloatRange(from = 0, to = 1) float progress) {
        // The cast truncates toward zero, so lerpInt(0, -10, 0.55f) gives -5, not -6.
        return (int) (a + progress * (b - a));
    }

    public static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Both arguments are truncated first, so (-7.5, 2) becomes floorMod(-7, 2) = 1; a y below 1 in
     * magnitude becomes 0 and the division throws ArithmeticException.
     */
    static int floorModFloat(float x, float y) {
        return floorMod((int) x, (int) y);
    }

    private static int floorMod(int x, int y) {
        return x - y * floorDiv(x, y);
    }

    private static int floorDiv(int x, int y) {
        int r = x / y;
        // A negative xor means the signs differ, and then a truncated quotient with a remainder is
        // one too high: -7 / 2 = -3 is lowered to -4.
        boolean ep = (x ^ y) >= 0;
        if (!ep && x % y != 0) {
            r--;
        }
        return r;
    }

    public static void applyShape(ShapePath shape, Path path) {
        path.reset();
        PointF initPoint = shape.getInitialPoint();
        path.moveTo(initPoint.x, initPoint.y);
        tempPoint.set(initPoint.x, initPoint.y);

        for (int i = 0; i < shape.getCurves().size(); i++) {
            CubicCurve lottieCurve = shape.getCurves().get(i);
            PointF cp1 = lottieCurve.getControlPoint1();
            PointF cp2 = lottieCurve.getControlPoint2();
            PointF vertex = lottieCurve.getVertex();
            // A curve whose first control point sits on the previous end point and whose second
            // sits on its own vertex is straight, so lineTo replaces cubicTo.
            if (cp1.equals(tempPoint) && cp2.equals(vertex)) {
                path.lineTo(vertex.x, vertex.y);
            } else {
                path.cubicTo(cp1.x, cp1.y, cp2.x, cp2.y, vertex.x, vertex.y);
            }
            tempPoint.set(vertex.x, vertex.y);
        }

        if (shape.isClosed()) {
            path.close();
        }
    }

    public static boolean isInRange(float x, float min, float max) {
        return x >= min && x <= max;
    }

    public static PointF addPoints(PointF p1, PointF p2) {
        return new PointF(p1.x + p2.x, p1.y + p2.y);
    }

    public static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
