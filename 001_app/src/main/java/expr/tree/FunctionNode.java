/*
 * Calls a named function. parse evaluates each argument expression into an array, records the call
 * on a fresh Invocation, then looks up the function by name in FunctionRegistry and evaluates it
 * with the arguments and the context entry under "default_key". getUrl renders the call as
 * name(arg,arg).
 */
package expr.tree;

import java.util.Map;

import org.json.JSONObject;

import invoke.Invocation;
import task.Task;
import app.template2.FunctionRegistry;
import token.ResultKind;
import token.TaskResult;

public class FunctionNode implements Task {

	private String name;
	private Task[] args;

	private Invocation invocation;

	public FunctionNode(String name) {
		this.name = name;
	}

	public void setArgs(Task[] args) {
		this.args = args;
	}

	@Override
	public TaskResult execute() {
		return ResultKind.METHOD;
	}

	@Override
	public Object parse(Map<String, JSONObject> context) {
		// A new Invocation is created on each parse and replaces the one from the previous call.
		invocation = new Invocation();
		invocation.setName(name);
		// evaluate the arguments; missing ones stay null
		Object[] data = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			Task expr = args[i];
			if (expr != null) {
				data[i] = expr.parse(context);
			}
		}
		invocation.invoke(data);
		return FunctionRegistry.findFunction(name).evaluateCall(
				context.get("default_key"),
				data);
	}

	@Override
	public String getUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		sb.append("(");
		// With no args array, or an empty one, this renders just name().
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				sb.append(args[i].getUrl());
				if (i < args.length - 1) {
					sb.append(",");
				}
			}
		}
		sb.append(")");
		return sb.toString();
	}
}
