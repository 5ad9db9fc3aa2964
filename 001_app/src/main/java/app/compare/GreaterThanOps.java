/*
 * Decides whether a left value is greater than a numeric right value and returns the answer as a
 * Boolean typed as Object. compare picks a helper by the left operand's runtime type, turning a
 * String into a float first. Each helper then branches on the right operand's type, so Java's
 * numeric promotion decides the precision. Any operand outside Integer, Short, Byte, Long, Float,
 * Double or a numeric String raises UnsupportedOperationException.
 */
package app.compare;

/**
 * Evaluates {@code left > right} for mixed numeric types; string operands are parsed as floats.
 */
public class GreaterThanOps {

    /**
     * Short and Byte share the int path because intValue widens them exactly. A String goes
     * through Float.parseFloat, which also accepts surrounding whitespace, NaN and Infinity. For
     * example, compare("2.5", 2) parses 2.5f, reaches compareFloat and yields true because 2.5f >
     * 2.
     */
    public static Object compare(Object left, Number right) {
        if (left instanceof Integer || left instanceof Short || left instanceof Byte) {
            return compareInt(((Number) left).intValue(), right);
        } else if (left instanceof Long) {
            return compareLong((Long) left, right);
        } else if (left instanceof Float) {
            return compareFloat((Float) left, right);
        } else if (left instanceof Double) {
            return compareDouble((Double) left, right);
        } else if (left instanceof String) {
            float num;
            try {
                num = Float.parseFloat((String) left);
            } catch (NumberFormatException e) {
                throw new UnsupportedOperationException(
                        left.getClass().getName() + "This type of addition operation is not supported");
            }
            return compareFloat(num, right);
        } else {
            throw new UnsupportedOperationException(
                    left.getClass().getName() + "This type of addition operation is not supported");
        }
    }

    /**
     * Against a Float right operand the long is promoted to float, so large values round first:
     * compare(16777217L, 16777216f) turns the left into 16777216f and yields false.
     */
    private static Object compareLong(long left, Number right) {
        if (right instanceof Integer || right instanceof Short || right instanceof Byte) {
            return left > right.intValue();
        } else if (right instanceof Long) {
            return left > right.longValue();
        } else if (right instanceof Float) {
            return left > right.floatValue();
        } else if (right instanceof Double) {
            return left > right.doubleValue();
        } else {
            throw new UnsupportedOperationException(
                    right.getClass().getName() + "This type of addition operation is not supported");
        }
    }

    private static Object compareInt(int left, Number right) {
        if (right instanceof Integer || right instanceof Short || right instanceof Byte) {
            return left > right.intValue();
        } else if (right instanceof Long) {
            return left > right.longValue();
        } else if (right instanceof Float) {
            return left > right.floatValue();
        } else if (right instanceof Double) {
            return left > right.doubleValue();
        } else {
            throw new UnsupportedOperationException(
                    right.getClass().getName() + "This type of addition operation is not supported");
        }
    }

    /**
     * A NaN left, as from parsing "NaN", makes every branch return false.
     */
    private static Object compareFloat(float left, Number right) {
        if (right instanceof Integer || right instanceof Short || right instanceof Byte) {
            return left > right.intValue();
        } else if (right instanceof Long) {
            return left > right.longValue();
        } else if (right instanceof Float) {
            return left > right.floatValue();
        } else if (right instanceof Double) {
            return left > right.doubleValue();
        } else {
            throw new UnsupportedOperationException(
                    right.getClass().getName() + "This type of addition operation is not supported");
        }
    }

    /**
     * Every right type widens to double, so the comparison is exact for Integer, Short, Byte and
     * Float right operands.
     */
    private static Object compareDouble(double left, Number right) {
        if (right instanceof Integer || right instanceof Short || right instanceof Byte) {
            return left > right.intValue();
        } else if (right instanceof Long) {
            return left > right.longValue();
        } else if (right instanceof Float) {
            return left > right.floatValue();
        } else if (right instanceof Double) {
            return left > right.doubleValue();
        } else {
            throw new UnsupportedOperationException(
                    right.getClass().getName() + "This type of addition operation is not supported");
        }
    }
}
