/*
 * Holds a widget name; create returns null for any Context.
 */
package app.animation;

import android.content.Context;

public class WidgetFactory {
    private String name;

    public WidgetFactory(String name) {
        this.name = name;
    }

    public com.bytedance.adsdk.ugeno.ud.ooo0_2 create(Context context) {
        return null;
    }

    public String getName() {
        return name;
    }
}
