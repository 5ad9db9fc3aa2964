/*
 * Computes left > right with GreaterThanOps, returning null if either operand is null and skipping
 * the right when the left is null; the right must be a Number.
 */
package expr.tree;

import java.util.Map;

import org.json.JSONObject;

import app.compare.GreaterThanOps;
import token.Operator;

public class GreaterThanNode extends BinaryNode {

	public GreaterThanNode() {
		super(Operator.GT);
	}

	@Override
	public Object parse(Map<String, JSONObject> context) {
		Object leftResult = left.parse(context);
		if (leftResult == null) {
			return null;
		}
		Object rightResult = right.parse(context);
		if (rightResult == null) {
			return null;
		}
		return GreaterThanOps.compare(leftResult, (Number) rightResult);
	}
}
