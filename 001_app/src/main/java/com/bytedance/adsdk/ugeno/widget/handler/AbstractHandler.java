/*
 * Link in a chain of WidgetCallbacks handlers. A dispatched event is handled by handleRequest when
 * this link is enabled and passed to the next link otherwise. Widget actions always go straight to
 * the next link when there is one.
 */
package com.bytedance.adsdk.ugeno.widget.handler;

import app.animation.UGenEvent;
import app.animation.WidgetCallbacks;

import app.trigger.EventData;

import com.bytedance.adsdk.ugeno.component.UGenWidget;

import org.json.JSONObject;

public abstract class AbstractHandler implements WidgetCallbacks {

    protected String tag;

    protected boolean enabled = true;

    protected WidgetCallbacks next;

    protected JSONObject data;

    protected boolean paused = false;

    public AbstractHandler(WidgetCallbacks next) {
        this.next = next;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setPaused(boolean pause) {
        this.paused = pause;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    protected void dispatchNext(UGenEvent event, EventCallback consumer, WidgetCallbacks.ActionArgs args) {
        if (next == null) {
            return;
        }

        next.onEventDispatch(event, consumer, args);
    }

    public abstract void handleRequest(UGenEvent event, EventCallback consumer, WidgetCallbacks.ActionArgs args);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        // Requires the flag, non-null data and a tag not below "3" in string order. The comparison
        // is lexicographic: "3" and "4" pass, while "2" and "10" fail.
        return enabled && tag != null && "3".compareTo(tag) <= 0 && data != null;
    }

    @Override
    public void onEventDispatch(UGenEvent event, EventCallback consumer, WidgetCallbacks.ActionArgs args) {
        if (isEnabled()) {
            handleRequest(event, consumer, args);
            return;
        }

        dispatchNext(event, consumer, args);
    }

    @Override
    public void onWidgetAction(UGenWidget view, String name, EventData.EventPayload payload) {
        if (next == null) {
            return;
        }

        next.onWidgetAction(view, name, payload);
    }
}
