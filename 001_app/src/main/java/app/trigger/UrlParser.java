/*
 * Turns an action URL into an EventPayload. The scheme is copied when present. The host comes from
 * the authority, or else from the path. Each query parameter value is passed through
 * TemplateResolver with logData.
 */
package app.trigger;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.template.TemplateResolver;

public class UrlParser {
    public static EventData.EventPayload parse(String url,JSONObject logData){
        if (TextUtils.isEmpty(url)){
            return null;
        }
        EventData.EventPayload payload=new EventData.EventPayload();
        Uri uri=Uri.parse(url);
        if (uri==null){
            return null;
        }
        if (!TextUtils.isEmpty(uri.getScheme())){
            payload.setScheme(uri.getScheme());
        }

        // Fall back to the path when the URL has no authority part
        String host = uri.getAuthority();
        if (TextUtils.isEmpty(host)){
            host=uri.getPath();
        }
        // For example, "/detail?x=1" has no scheme and no authority, so host becomes "/detail" and
        // the scheme stays unset.
        payload.setHost(host);
        Map<String,String> params=new HashMap<>();
        Set<String> keys = uri.getQueryParameterNames();
        if (keys!=null&&keys.size()>0){
            for (String key:keys){
                String queryParameter = uri.getQueryParameter(key);
                String resolve = TemplateResolver.resolve(queryParameter, logData);
                params.put(key,resolve);
            }
        }
        payload.setParams(params);
        return payload;
    }
}
