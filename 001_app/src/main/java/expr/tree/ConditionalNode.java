/*
 * Ternary condition?then:else node whose three parts arrive through the TaskCallback hooks:
 * onStart sets the condition, onFinish the then branch and onFailure the else branch. parse
 * evaluates the condition, returns null if it is null, and otherwise evaluates only the chosen
 * branch. All three hooks must have been called before parse or getUrl.
 */
package expr.tree;

import java.util.Map;

import org.json.JSONObject;

import task.Task;
import task.TaskCallback;
import token.TaskResult;
import token.ValueKind;

public class ConditionalNode implements TaskCallback {

	private Task condition;

	private Task thenBranch;

	private Task elseBranch;

	@Override
	public TaskResult execute() {
		return ValueKind.OPERATOR_RESULT;
	}

	@Override
	public void onFailure(Task task) {
		elseBranch = task;
	}

	@Override
	public void onFinish(Task task) {
		thenBranch = task;
	}

	@Override
	public void onStart(Task task) {
		condition = task;
	}

	@Override
	public Object parse(Map<String, JSONObject> context) {
		Object resultsOfCondition = condition.parse(context);
		if (resultsOfCondition == null) {
			return null;
		}
		// A non-null condition must be a Boolean, or this cast throws ClassCastException.
		Boolean conditionResult = (Boolean) resultsOfCondition;
		if (conditionResult) {
			return thenBranch.parse(context);
		} else {
			return elseBranch.parse(context);
		}
	}

	@Override
	public String toString() {
		return getUrl();
	}

	@Override
	public String getUrl() {
		// condition?then:else
		StringBuilder sb = new StringBuilder();

		sb.append(condition.getUrl());

		sb.append("?");

		sb.append(thenBranch.getUrl());

		sb.append(":");

		sb.append(elseBranch.getUrl());

		return sb.toString();
	}
}
