/*
 * Mutable holder of two values of the same type. Its contents are replaced through set, so one
 * instance can be reused.
 */
package lottie.model;

import android.util.Pair;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SafePair<T> {
    T first;
    T second;

    /**
     * True when both are the same reference, including when both are null, or when
     * left.equals(right) holds.
     */
    private static boolean equalsNullable(Object left, Object right) {
        return left == right || left != null && left.equals(right);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Pair)) {
            return false;
        } else {
            Pair pair = (Pair) other;
            return equalsNullable(pair.first, this.first) && equalsNullable(pair.second, this.second);
        }
    }

    @Override
    public int hashCode() {
        // XOR of the two element hashes, with null counted as 0. Swapping first and second gives
        // the same hash.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    public void set(T first, T second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
