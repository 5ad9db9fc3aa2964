/*
 * Callback that receives the action payloads produced when a named event fires on a view.
 */
package app.trigger;

import java.util.List;

public interface ActionListener {
    void onActions(com.bytedance.adsdk.ugeno.ud.ooo0_2 view, String eventName, List<EventData.EventPayload> actions);
}
