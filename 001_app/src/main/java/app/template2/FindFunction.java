/*
 * Template function that parses its first argument as a JSON object and returns the string under
 * the key given by the second, falling back to the third.
 */
package app.template2;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFunction implements TemplateFunction {
    public String findValue(JSONObject globalJson, Object[] args) {
        // Exactly three arguments are needed. A null first argument becomes the text null, which
        // fails to parse and yields null.
        if (args == null || args.length != 3) return null;
        String content = String.valueOf(args[0]);
        if (TextUtils.isEmpty(content)) return null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            String key = String.valueOf(args[1]);
            if (TextUtils.isEmpty(key)) return null;
            // The third argument is returned only when the key is absent; globalJson is never
            // consulted.
            return jsonObject.optString(key, String.valueOf(args[2]));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object evaluate(JSONObject globalJson, Object[] args) {
        return findValue(globalJson, args);
    }
}
