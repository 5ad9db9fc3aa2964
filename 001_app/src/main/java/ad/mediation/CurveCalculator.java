/*
 * Evaluates a two-dimensional cubic Bézier by searching for the parameter t that gives the wanted
 * x, then returns y at that same t. The integer coordinates are stored once as floats.
 */
package ad.mediation;

/**
 * The cubic Bézier ease curve from (0, 0) to (x0, y0) with the control points (x1, y1) and (x2, y2), as the
 * engine's zoom animation uses it: yForX gives the curve's height at a horizontal position.
 */
public class CurveCalculator {
    private final float x0, y0, x1, y1, x2, y2;

    public CurveCalculator(int x0, int y0, int x1, int y1, int x2, int y2) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    // B(t) = 3(1-t)²t·P1 + 3(1-t)t²·P2 + t³·P0, starting at the origin
    private static float bezier(float t, float p1, float p2, float end) {
        float u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t * end;
    }

    public float yForX(int x) {
        // x(t) rises monotonically while the control points lie between 0 and x0: bisect for t
        float low = 0, high = 1, t = 0.5f;
        // Forty halvings shrink the interval far below float resolution, so t ends at the crossing
        // point. An x at or below 0 drives t toward 0 and gives y near 0; an x at or above x0
        // drives t toward 1 and gives y0.
        for (int i = 0; i < 40; i++) {
            t = (low + high) / 2;
            if (bezier(t, x1, x2, x0) < x) {
                low = t;
            } else {
                high = t;
            }
        }
        return bezier(t, y1, y2, y0);
    }
}
