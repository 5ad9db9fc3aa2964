/*
 * Logical OR over the truthiness of both operands, returning a Boolean; the right operand is
 * parsed only when the left is not truthy.
 */
package expr.tree;

import java.util.Map;

import org.json.JSONObject;

import logic.Truthiness;
import token.Operator;

public class OrNode extends BinaryNode {

	public OrNode() {
		super(Operator.DOUBLE_BAR);
	}

	@Override
	public Object parse(Map<String, JSONObject> context) {
		Object leftResults = left.parse(context);
		return Truthiness.isTruthy(leftResults)
				|| Truthiness.isTruthy(right.parse(context));
	}

	@Override
	public String toString() {
		return getUrl();
	}
}
