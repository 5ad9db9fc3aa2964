/*
 * Template function that reports whether its first argument, as text, parses as a double; no
 * arguments give false.
 */
package app.template2;

import org.json.JSONObject;

public class IsDigitFunction implements TemplateFunction {

    public Boolean isDigit(JSONObject globalJson, Object[] args) {
        if (args == null || args.length <= 0) return false;
        try {
            // Accepts whatever Double.parseDouble accepts, so 1e3, -2.5 and NaN pass, while a null
            // argument becomes the text null and fails.
            Double.parseDouble(String.valueOf(args[0]));
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    @Override
    public Object evaluate(JSONObject globalJson, Object[] args) {
        return isDigit(globalJson, args);
    }
}
