/*
 * Placeholder for a bare operator token. execute exposes the Operator itself as the task result
 * and getUrl returns its symbol, but the node cannot be evaluated, so parse always throws
 * UnsupportedOperationException.
 */
package expr.tree;

import java.util.Map;

import org.json.JSONObject;

import task.Task;
import token.Operator;
import token.TaskResult;

public class OperatorNode implements Task {

	private final Operator operator;

	public OperatorNode(Operator operator) {
		this.operator = operator;
	}

	@Override
	public TaskResult execute() {
		return operator;
	}

	@Override
	public Object parse(Map<String, JSONObject> context) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		return getUrl();
	}

	@Override
	public String getUrl() {
		return operator.symbol();
	}
}
