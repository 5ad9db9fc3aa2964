/*
 * Replaces a whole-string placeholder such as "${total}" with what the registered function named
 * total computes from the template; other input, a missing source or function, or any thrown error
 * returns the expression unchanged.
 */
package app.template;

import android.text.TextUtils;

import expression.ExpressionRegistry;

import org.json.JSONObject;

public class TemplateResolver {
  public static String resolve(String expression, JSONObject template) {
    if (TextUtils.isEmpty(expression) || template == null) {
      return expression;
    }

    try {
      if (expression.startsWith("${") && expression.endsWith("}")) {
        ExpressionSource expressionSource = ExpressionRegistry.getInstance().getExpressionSource();
        if (expressionSource == null) {
          return expression;
        }
        String method = expression.substring(2, expression.length() - 1);
        ExpressionSource.ExpressionFunction expressionFunction = expressionSource.findFunction(method);
        if (expressionFunction == null) {
          return expression;
        }
        // T is inferred as String here, so a function that returns another type fails the cast,
        // and the catch below then returns the expression.
        return expressionFunction.apply(template);
      } else {
        return expression;
      }
    } catch (Throwable e) {
      e.printStackTrace();
      return expression;
    }
  }
}
