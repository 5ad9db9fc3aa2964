/*
 * A named factory for action widgets. The base createAction returns null, so subclasses override
 * it, as DefaultTriggerProvider does.
 */
package app.trigger;

import android.content.Context;

import com.bytedance.adsdk.ugeno.widget.o0oo_2;

public class Trigger {
    private  String name;

    public Trigger(String name) {
        this.name = name;
    }

    public  o0oo_2 createAction(Context ctx){
        return null;
    }

    public String getName(){
        return name;
    }
}
