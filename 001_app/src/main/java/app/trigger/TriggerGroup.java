/*
 * Holds the triggers parsed from a JSON array for one view, keyed by each widget's ht() value, and
 * turns the actions they report into executed ActionExecutors. create builds the map. The fire
 * methods, onTouch and fireAll look triggers up by name, pass this group in as the listener
 * through i(this), then start them. When a trigger reports through onActions, each payload gets an
 * executor for the group's view and runs in list order.
 */
package app.trigger;

import android.text.TextUtils;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bytedance.adsdk.ugeno.widget.o00o_2;
import com.bytedance.adsdk.ugeno.widget.o0oo_2;
import com.bytedance.adsdk.ugeno.widget.oo0O_2;
import com.bytedance.adsdk.ugeno.ud.ooo0_2;
import action.ActionExecutor;

public class TriggerGroup implements ActionListener {
    private boolean consumed;

    private ooo0_2 view;
    private Map<String,o0oo_2> triggers;

    public TriggerGroup(ooo0_2 view,Map<String, o0oo_2> triggers) {
        this.view=view;
        this.triggers = triggers;
    }

    /**
     * Returns null for a null view, empty text, an empty array or malformed JSON. Entries that are
     * not objects, or that yield no widget, are skipped. A later widget with the same ht() key
     * replaces an earlier one. If no widget is built at all, a group with an empty map is still
     * returned.
     */
    public static TriggerGroup create(ooo0_2 view, String triggersJson){
        if (view==null||TextUtils.isEmpty(triggersJson)){
            return null;
        }
        try {
            JSONArray array=new JSONArray(triggersJson);
            if (array.length()<=0){
                return null;
            }
            Map<String, o0oo_2> triggers=new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                if (jsonObject==null){
                    continue;
                }
                o0oo_2 baseWidget = o0oo_2.oooo_2.oooo(view.r().getContext(), view, jsonObject, view.ms());
                if (baseWidget!=null) {
                    triggers.put(baseWidget.ht(),baseWidget);
                }
            }
            return new TriggerGroup(view, triggers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * i(this) gives the trigger this group as its ActionListener before i() starts it, so the
     * actions it reports come back to onActions.
     */
    public void fireTwist() {
        o0oo_2 trigger = getTrigger("twist");
        if (trigger != null) {
            trigger.i(this);
            trigger.i();
        }
    }
    /**
     * Tap goes first, and if it consumes the event, slide never sees it. consumed is a field that
     * is only reassigned when a tap trigger exists, so without one the result of the previous call
     * carries over.
     */
    public boolean onTouch(MotionEvent event) {
        o0oo_2 clickTrigger = getTrigger("tap");
        if (clickTrigger instanceof oo0O_2) {
            clickTrigger.i(this);
            consumed = clickTrigger.i(event);
        }
        if (consumed) {
            return true;
        }
        o0oo_2 slideTrigger = getTrigger("slide");
        // Slide handles the event only when its widget has this type, and its result becomes the
        // return value.
        if (slideTrigger instanceof com.bytedance.adsdk.ugeno.q.fu.ooo0_2) {
            slideTrigger.i(this);
            return slideTrigger.i(event);
        }
        return consumed;
    }

    /**
     * Same listener-then-start order as fireTwist, for the "shake" key.
     */
    public void fireShake() {
        o0oo_2 trigger = getTrigger("shake");
        if (trigger != null) {
            trigger.i(this);
            trigger.i();
        }
    }


    /**
     * Keys are the ht() values stored in create, so a name matches only when a widget reported
     * that value.
     */
    public o0oo_2 getTrigger(String name){
        if (triggers==null||triggers.isEmpty()){
            return null;
        }
        if (TextUtils.isEmpty(name)){
            return null;
        }
        return triggers.get(name);
    }

    /**
     * Same listener-then-start order as fireTwist, for the "timer" key.
     */
    public void fireTimer() {
        o0oo_2 trigger = getTrigger("timer");
        if (trigger != null) {
            trigger.i(this);
            trigger.i();
        }
    }

    /**
     * Starts only the triggers of type o00o_2, each with this group as its listener. Unlike
     * getTrigger, it does not check for a null map; create always supplies one.
     */
    public void fireAll(){
        for (Map.Entry<String, o0oo_2> entry : triggers.entrySet()) {
            if (entry!=null){
                o0oo_2 value = entry.getValue();
                if (value instanceof o00o_2){
                    value.i(this);
                    value.i();
                }
            }
        }
    }


    @Override
    public void onActions(ooo0_2 view, String eventName, List<EventData.EventPayload> actions) {
        // The view argument is not used: actions run against the view this group was built with.
        executeActions(eventName, actions);
    }

    /**
     * A null or empty list does nothing. Null payloads, and payloads for which the factory returns
     * no executor, are skipped.
     */
    private void executeActions(String eventType,List<EventData.EventPayload> actions){
        if (actions!=null&&!actions.isEmpty()){
            for (EventData.EventPayload action : actions){
                if (action!=null){
                    ActionExecutor executor=ActionExecutor.ExecutorFactory.create(view,eventType,action);
                    if (executor!=null){
                        executor.execute();
                    }
                }
            }
        }
    }
}
