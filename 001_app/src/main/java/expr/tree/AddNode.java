/*
 * Evaluates addition: the left operand is parsed first and a null stops evaluation, then the
 * right, where null also yields null. If either side is a String the two values are concatenated,
 * e.g. 1 and "a" give "1a"; otherwise both are cast to Number and summed by AddOps.
 */
package expr.tree;

import java.util.Map;

import org.json.JSONObject;

import compare.AddOps;
import token.Operator;

public class AddNode extends BinaryNode {

	/**
	 * One builder per thread, so concurrent parses never share a buffer; it is reused across calls
	 * instead of being reallocated.
	 */
	private final static ThreadLocal<StringBuilder> BUILDERS =
			new ThreadLocal<StringBuilder>() {

				@Override
				protected StringBuilder initialValue() {
					return createBuilder();
				};

				protected StringBuilder createBuilder() {
					return new StringBuilder();
				}
			};

	public AddNode() {
		super(Operator.PLUS);
	}

	@Override
	public Object parse(Map<String, JSONObject> context) {
		Object leftResult = super.left.parse(context);
		if (leftResult == null) {
			return null;
		}
		Object rightResult = right.parse(context);
		if (rightResult == null) {
			return null;
		}
		if (leftResult instanceof String || rightResult instanceof String) {
			// string concatenation when either side is a string
			StringBuilder sb = BUILDERS.get();
			sb.append(leftResult);
			sb.append(rightResult);
			String value = sb.toString();
			// Reset after copying out the value so that the next concatenation on this thread
			// starts empty.
			sb.setLength(0);
			return value;
		}
		return AddOps.apply((Number) leftResult, (Number) rightResult);
	}
}
