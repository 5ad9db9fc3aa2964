/*
 * Maps method names to functions that compute a value from a JSON arguments object.
 */
package app.template;

import org.json.JSONObject;

public interface ExpressionSource {
  ExpressionFunction findFunction(String method);

  interface ExpressionFunction {
    <T> T apply(JSONObject arguments);
  }
}
