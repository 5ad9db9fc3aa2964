/*
 * Numeric literal that the constructor parses once into Integer, Long, Float or Double, trying the
 * smaller type first; parse then returns that value unchanged.
 */
package expr.tree;

import java.util.Map;

import org.json.JSONObject;

import task.Task;
import token.TaskResult;
import token.ValueKind;

public class NumberNode implements Task {

	private Number value;

	public NumberNode(String value) {
		// Without a dot the text is read as an integer: "42" becomes an Integer, while
		// "3000000000" overflows int and becomes a Long.
		if (value.indexOf('.') < 0) {
			try {
				this.value = Integer.valueOf(value);
			} catch (NumberFormatException e) {
				// too large for an int
				this.value = Long.valueOf(value);
			}
			return;
		}
		// With a dot the text is tried as a Float first: "1.5e39" exceeds float range, yields
		// Infinity and is re-read as a Double.
		this.value = Float.valueOf(value);
		if (Float.isInfinite(this.value.floatValue())) {
			// out of float range
			this.value = Double.valueOf(value);
		}
	}

	@Override
	public TaskResult execute() {
		return ValueKind.NUMBER;
	}

	@Override
	public Object parse(Map<String, JSONObject> context) {
		return value;
	}

	@Override
	public String toString() {
		return getUrl();
	}

	@Override
	public String getUrl() {
		return value.toString();
	}
}
