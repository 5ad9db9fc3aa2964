/*
 * Carries one event: the ooo0_2 widget it came from, an integer event type, its JSON payload, and
 * references to a parent and a target UGenEvent. Every field is filled through its own setter with
 * no checks. The parent has no getter here. toString prints only the widget, the type and the
 * payload.
 */
package app.animation;

import org.json.JSONObject;

public class UGenEvent {

    private com.bytedance.adsdk.ugeno.ud.ooo0_2 widget;

    private int eventType;

    public void setParent(UGenEvent event) {
        this.parent = event;
    }

    private JSONObject event;

    private UGenEvent parent;

    private UGenEvent target;

    public int getEventType() {
        return eventType;
    }

    public void setEvent(JSONObject json) {
        this.event = json;
    }

    public void setTarget(UGenEvent event) {
        this.target = event;
    }

    public void setWidget(com.bytedance.adsdk.ugeno.ud.ooo0_2 widget) {
        this.widget = widget;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public com.bytedance.adsdk.ugeno.ud.ooo0_2 getWidget() {
        return widget;
    }

    public UGenEvent getTarget() {
        return target;
    }

    public JSONObject getEvent() {
        return event;
    }


    @Override
    public String toString() {
        return "UGenEvent{" +
                "mWidget=" + widget +
                ", mEventType=" + eventType +
                ", mEvent=" + event +
                '}';
    }
}
