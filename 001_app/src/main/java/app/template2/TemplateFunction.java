/*
 * Contract for named template functions: evaluate gets the global JSON, which may be null, and
 * positional arguments.
 */
package app.template2;

import org.json.JSONObject;

public interface TemplateFunction {
    Object evaluate(JSONObject json, Object[] args);
}
