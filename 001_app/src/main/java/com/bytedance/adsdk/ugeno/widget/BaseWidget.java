/*
 * Base for widgets that react to an event by sending the template's actions to an ActionListener.
 * WidgetFactory builds the template from definition and custom JSON. It picks CustomWidget for
 * payload type "custom", or otherwise the Trigger registered under the payload name. It then sets
 * the view and template and calls loadData, which copies the payload's params, name and type for
 * subclasses to read in execute.
 */
package com.bytedance.adsdk.ugeno.widget;

import android.content.Context;
import android.text.TextUtils;

import app.trigger.ActionListener;
import app.trigger.EventData;
import app.trigger.Trigger;
import app.trigger.TriggerRegistry;

import com.bytedance.adsdk.ugeno.component.UGenWidget;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseWidget {
    protected Context context;

    protected UGenWidget view;

    protected EventData template;

    protected EventData.EventPayload element;

    protected ActionListener eventListener;

    /**
     * Payload settings read by subclasses, such as interval, direction, distance, loop and
     * duration; null until loadData sees a payload.
     */
    protected Map<String, String> params;

    protected String componentName;

    protected String elementType;

    public BaseWidget(Context context) {
        this.context = context;
    }

    /**
     * 拿到元素
     */
    public void loadData() {
        // Requires setTemplate first. A null payload leaves params, componentName and elementType
        // as they were.
        element = template.getPayload();
        if (template == null) {

        } else {
            EventData.EventPayload payload = template.getPayload();

            if (payload == null) {

            } else {
                this.element = payload;
                this.params = element.getParams();
                this.componentName = element.getName();
                this.elementType = element.getType();
            }
        }
    }

    public String getComponentName() {
        return componentName;
    }

    public void setView(UGenWidget view) {
        this.view = view;
    }

    public void setTemplate(EventData template) {
        this.template = template;
    }

    public void setEventListener(ActionListener listener) {
        this.eventListener = listener;
    }

    /**
     * args carry subclass-specific input: a MotionEvent for ClickWidget and SwipeWidget, an int
     * time for IntervalWidget.
     */
    public abstract boolean execute(Object... args);

    public static class WidgetFactory {
        /**
         * Returns null when view or defJson is null, when no template or payload results, or when
         * no trigger is registered under the payload name.
         */
        public static BaseWidget create(Context context, UGenWidget view, JSONObject defJson, JSONObject customJson) {
            if (view == null || defJson == null) {
                return null;
            }

            EventData template = EventData.create(defJson, customJson);
            if (template == null) {
                return null;
            }

            EventData.EventPayload payload = template.getPayload();
            if (payload == null) {
                return null;
            }

            if (TextUtils.equals(payload.getType(), "custom")) {
                BaseWidget widget = new CustomWidget(context);
                widget.setView(view);
                widget.setTemplate(template);
                widget.loadData();
                return widget;
            }

            Trigger trigger = TriggerRegistry.findTrigger(payload.getName());
            if (trigger == null) {
                return null;
            }

            BaseWidget widget = trigger.createAction(context);
            widget.setView(view);
            widget.setTemplate(template);
            widget.loadData();
            return widget;
        }
    }
}
