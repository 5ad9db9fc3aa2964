/*
 * Supplies expression functions to the template engine. Each name is parsed once into a
 * ParsedExpression, and apply evaluates it against the global JSON. A result that is a
 * FunctionCall is run through FunctionRegistry. Every other result is turned into a string.
 */
package app.template2;

import app.expression.ParsedExpression;
import app.function.FunctionCall;
import app.template.ExpressionSource;

import org.json.JSONObject;

public class TemplateExpressionFactory implements ExpressionSource {
    @Override
    public ExpressionSource.ExpressionFunction findFunction(String name) {
        return Expression.create(name);
    }

    static class Expression implements ExpressionSource.ExpressionFunction {
        private ParsedExpression parsed;

        private String expression;

        private Expression(String expression) {
            this.expression = expression;
            this.parsed = ParsedExpression.parse(expression);
        }

        public static Expression create(String expression) {
            return new Expression(expression);
        }

        @Override
        public Object apply(JSONObject globalJson) {
            // When parsing yields null, the raw expression text is the result.
            if (parsed == null) return expression;
            Object value = parsed.evaluate(globalJson);

            if (value instanceof String) {
                return value;
            } else if (value instanceof FunctionCall) {
                // An unknown function or a null result becomes the text null, because
                // String.valueOf renders null that way.
                return String.valueOf(FunctionRegistry.evaluateCall((FunctionCall) value));
            }

            return String.valueOf(value);
        }
    }

}
