/*
 * Remainder of left by right via ModuloOps; null if either operand is null, and the right is not
 * parsed once the left is null. Both must evaluate to Numbers or the casts throw.
 */
package expr.tree;

import java.util.Map;

import org.json.JSONObject;

import compare.ModuloOps;
import token.Operator;

public class ModuloNode extends BinaryNode {

	public ModuloNode() {
		super(Operator.MOD);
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
		return ModuloOps.apply((Number) leftResult,
				(Number) rightResult);
	}
}
