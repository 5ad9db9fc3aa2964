/*
 * Finds localized text in the global JSON under i18n, then the language, then the key. It returns
 * the default argument when any level is missing or the text is empty.
 */
package app.template2;

import android.text.TextUtils;

import org.json.JSONObject;

public class TranslateFunction implements TemplateFunction{
    @Override
    public Object evaluate(JSONObject globalJson, Object[] args) {
        // Arguments are key, language and default; a wrong count gives null rather than the
        // default.
        if (args == null || args.length != 3) return null;

        String defaultValue = String.valueOf(args[2]);
        String language = String.valueOf(args[1]);
        String key = String.valueOf(args[0]);

        if (TextUtils.isEmpty(key)) return defaultValue;
        if (globalJson == null) return defaultValue;

        JSONObject i18n = globalJson.optJSONObject("i18n");
        if (i18n == null) return defaultValue;

        JSONObject languageObj = i18n.optJSONObject(language);
        if (languageObj == null) return defaultValue;

        String text = languageObj.optString(key);
        if (TextUtils.isEmpty(text)) return defaultValue;

        return text;
    }
}
