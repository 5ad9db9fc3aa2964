/*
 * Equality test that always evaluates both operands. Two nulls are equal and exactly one null is
 * unequal. Two Numbers are compared by EqualOps, and any other pair by the left value's equals.
 */
package expr.tree;

import java.util.Map;

import org.json.JSONObject;

import compare.EqualOps;
import token.Operator;

public class EqualNode extends BinaryNode {

	public EqualNode() {
		super(Operator.EQ);
	}

	@Override
	public Object parse(Map<String, JSONObject> context) {
		Object leftResult = left.parse(context);
		Object rightResult = right.parse(context);
		if (leftResult == null && rightResult == null) {
			return Boolean.TRUE;
		}
		if (leftResult == null && rightResult != null) {
			return Boolean.FALSE;
		}
		if (leftResult != null && rightResult == null) {
			return Boolean.FALSE;
		}
		if (leftResult instanceof Number && rightResult instanceof Number) {
			return EqualOps.apply((Number) leftResult, (Number) rightResult);
		}
		return leftResult.equals(rightResult);
	}
}
