/*
 * Logical AND over the truthiness of both operands, returning a Boolean; the right operand is
 * parsed only when the left is truthy.
 */
package expr.tree;

import java.util.Map;

import org.json.JSONObject;

import logic.Truthiness;
import token.Operator;

public class AndNode extends BinaryNode {

	public AndNode() {
		super(Operator.DOUBLE_AMP);
	}

	@Override
	public Object parse(Map<String, JSONObject> context) {
		Object leftValue = left.parse(context);
		return Truthiness.isTruthy(leftValue)
				&& Truthiness.isTruthy(right.parse(context));
	}

	@Override
	public String toString() {
		return getUrl();
	}
}
