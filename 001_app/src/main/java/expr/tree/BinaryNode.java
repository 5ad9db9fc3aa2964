/*
 * Base class for two-operand nodes. Each subclass fixes its operator in the constructor, the
 * operands are wired in through setLeft and setRight, and execute reports every such node as an
 * operator result.
 */
package expr.tree;

import task.Task;
import token.Operator;
import token.TaskResult;
import token.ValueKind;

public abstract class BinaryNode implements Task {

	protected Task left;

	protected Task right;

	protected Operator operator;

	protected BinaryNode(Operator operator) {
		this.operator = operator;
	}

	@Override
	public TaskResult execute() {
		return ValueKind.OPERATOR_RESULT;
	}

	public void setRight(Task right) {
		this.right = right;
	}

	public void setLeft(Task left) {
		this.left = left;
	}

	@Override
	public String toString() {
		return getUrl();
	}

	/**
	 * Renders left, symbol, right with no spaces or parentheses, so both operands must be set
	 * first.
	 */
	@Override
	public String getUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(left.getUrl());
		sb.append(operator.symbol());
		sb.append(right.getUrl());
		return sb.toString();
	}
}
