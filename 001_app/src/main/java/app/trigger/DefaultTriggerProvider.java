/*
 * Supplies the built-in triggers: four named Trigger instances, "slide", "tap", "timer" and
 * "videoProgress". Each one overrides createAction to build a different widget from the given
 * context. A new list is built on every call, so callers get their own copy to register or change.
 */
package app.trigger;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.bytedance.adsdk.ugeno.widget.o0o0_2;
import com.bytedance.adsdk.ugeno.widget.o0oo_2;
import com.bytedance.adsdk.ugeno.widget.oo0O_2;
import com.bytedance.adsdk.ugeno.widget.ooo0_2;
import com.bytedance.adsdk.ugeno.widget.oooo_2;

public class DefaultTriggerProvider implements TriggerProvider {

    @Override
    public List<Trigger> getTriggers() {
        // These names become the keys in TriggerRegistry, so reusing a name here would replace the
        // earlier entry there.
        List<Trigger> triggers=new ArrayList<>();
        triggers.add(new Trigger("slide"){
            @Override
            public o0oo_2 createAction(Context context) {
                return new ooo0_2(context);
            }
        });
        triggers.add(new Trigger("tap"){
            @Override
            public o0oo_2 createAction(Context context) {
                return new oo0O_2(context);
            }
        });
        triggers.add(new Trigger("timer"){
            @Override
            public o0oo_2 createAction(Context context) {
                return new o0o0_2(context);
            }
        });
        triggers.add(new Trigger("videoProgress"){
            @Override
            public o0oo_2 createAction(Context context) {
                return new oooo_2(context);
            }
        });
        return triggers;
    }
}
