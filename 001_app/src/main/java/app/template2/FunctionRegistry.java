/*
 * Maps a function name to a new TemplateFunction and evaluates parsed function calls with it;
 * unknown names and null calls give null.
 */
package app.template2;

import android.text.TextUtils;

import app.function.FunctionCall;

public class FunctionRegistry {

    public static TemplateFunction findFunction(String function) {
        if (TextUtils.isEmpty(function)) return null;
        TemplateFunction ex;
        // Names match case-sensitively, and each lookup creates a new instance.
        switch (function) {
            case "isDigit":
                ex = new IsDigitFunction();
                break;
            case "exist":
                ex = new ExistsFunction();
                break;
            case "translate":
                ex = new TranslateFunction();
                break;
            case "find":
                ex = new FindFunction();
                break;
            default:
                ex = null;
                break;
        }
        return ex;
    }

    public static Object evaluateCall(FunctionCall call) {
        if (call == null) return null;
        TemplateFunction function = findFunction(call.getName());
        if (function == null) return null;
        // Calls get null in place of the global JSON, so translate reached this way returns its
        // default argument, or null for a wrong argument count.
        return function.evaluate(null, call.getArgs());
    }
}
