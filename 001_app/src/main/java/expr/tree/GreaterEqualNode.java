/*
 * Computes left >= right as the negation of LessThanOps.compare, returning null when either
 * operand is null; the right operand must be a Number.
 */
package expr.tree;

import java.util.Map;

import org.json.JSONObject;

import app.compare.LessThanOps;
import token.Operator;

public class GreaterEqualNode extends BinaryNode {

	public GreaterEqualNode() {
		super(Operator.GT_EQ);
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
		return !(Boolean) LessThanOps.compare(leftResult, (Number) rightResult);
	}
}
