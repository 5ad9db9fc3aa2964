/*
 * Placeholder for a symbol token. execute returns its SymbolKind as the task result and getUrl
 * returns its symbol text, while parse always throws UnsupportedOperationException, so the node
 * cannot be evaluated.
 */
package expr.tree;

import java.util.Map;

import org.json.JSONObject;

import task.Task;
import token.SymbolKind;
import token.TaskResult;

public class SymbolNode implements Task {

	private SymbolKind symbol;

	public SymbolNode(SymbolKind symbol) {
		this.symbol = symbol;
	}

	@Override
	public TaskResult execute() {
		return symbol;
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
		return symbol.symbol();
	}
}
