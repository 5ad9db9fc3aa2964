/*
 * String literal whose parse returns the stored text as is, ignoring the context, while getUrl
 * wraps it in single quotes, so abc renders as 'abc'.
 */
package expr.tree;

import java.util.Map;

import org.json.JSONObject;

import task.Task;
import token.TaskResult;
import token.ValueKind;

public class StringNode implements Task {

	private final String value;

	public StringNode(String tokenValue) {
		this.value = tokenValue;
	}

	@Override
	public TaskResult execute() {
		return ValueKind.STRING;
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
		return "'" + value + "'";
	}
}
