/*
 * Static null and argument checks that throw NullPointerException or IllegalArgumentException,
 * with or without a message; the null checks return their argument so they can wrap a field
 * assignment.
 */
package app.cache.proxy;

/**
 * 常用（前提）条件检查。
 */
public final class Preconditions {


    public static <T> T checkNotNull(T obj, String error) {
        if (obj == null) {
            throw new NullPointerException(error);
        }
        return obj;
    }

    public static <T> T requireNonNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    static void checkArgument(boolean expression, String error) {
        if (!expression) {
            throw new IllegalArgumentException(error);
        }
    }

    static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Stops at the first null element with a NullPointerException that has no message; a null
     * array also throws, from the for-each loop itself.
     */
    public static void checkAllNotNull(Object... references){
        for(Object reference : references)
            requireNonNull(reference);
    }
}
