/*
 * Holds the inputs for one render: an Android Context, props and data JSON objects and a map of
 * extras. Each value is stored by reference through plain setters with no checks. Props can be set
 * but is never read back here.
 */
package app.animation;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public class RenderContext {

    private Context context;

    private JSONObject props;
    private JSONObject data;
    private Map<String, Object> extras;

    public Context getContext() {
        return context;
    }

    public void setData(JSONObject jsonData) {
        this.data = jsonData;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setProps(JSONObject json) {
        this.props = json;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public JSONObject getData() {
        return data;
    }

}
