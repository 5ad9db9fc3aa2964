/*
 * Callbacks for dispatching a UGenEvent with an EventCallback and ActionArgs, and for a named
 * action on an ooo0_2 widget carrying an EventData payload.
 */
package app.animation;

import app.trigger.EventData;

public interface WidgetCallbacks {

    void onEventDispatch(UGenEvent uGenEvent, EventCallback callback, ActionArgs actionArgs);

    interface ActionArgs {


    }

    void onWidgetAction(com.bytedance.adsdk.ugeno.ud.ooo0_2 widget, String action, EventData.EventPayload args);

    interface EventCallback {

        void onEvent(UGenEvent event);

    }
}
