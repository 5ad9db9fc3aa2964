/*
 * Literal for the keywords true, false and null, matched case-insensitively, so "TRUE" and "Null"
 * are accepted. The value is fixed once in the constructor, and parse returns it without using the
 * context.
 */
package expr.tree;

import java.util.Map;

import org.json.JSONObject;

import task.Task;
import token.TaskResult;
import token.ValueKind;

public class KeywordNode implements Task {

	private final Object value;

	public KeywordNode(String source) {
		if (source.equalsIgnoreCase("true")) {
			value = Boolean.TRUE;
		} else if (source.equalsIgnoreCase("false")) {
			value = Boolean.FALSE;
		} else if (source.equalsIgnoreCase("null")) {
			value = null;
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public TaskResult execute() {
		return ValueKind.CONSTANT;
	}

	@Override
	public Object parse(Map<String, JSONObject> context) {
		return value;
	}

	@Override
	public String toString() {
		return "KeywordNode [keywordValue=" + value + "]";
	}

	/**
	 * Booleans print in lowercase as true or false, while null prints in uppercase as NULL.
	 */
	@Override
	public String getUrl() {
		if (value != null) {
			return value.toString();
		}
		return "NULL";
	}
}
