/*
 * Widget for payloads of type "custom". execute looks up a WidgetListener by component name in the
 * view's ListenerRegistry and attaches itself to it, or registers a DefaultWidgetListener when
 * none exists. A later onCustomEvent call forwards the template's actions to the event listener.
 * execute always returns false.
 */
package com.bytedance.adsdk.ugeno.widget;

import android.content.Context;

import listener.CustomWidgetCallback;
import listener.DefaultWidgetListener;
import listener.ListenerRegistry;
import listener.WidgetListener;

public class CustomWidget extends BaseWidget implements CustomWidgetCallback {
    private WidgetListener listener;

    public CustomWidget(Context context) {
        super(context);
    }

    @Override
    public boolean execute(Object... args) {
        ListenerRegistry registry = view.getListenerRegistry();
        if (registry == null) {
            return false;
        }
        listener = registry.findListener(componentName);
        if (listener != null) {
            listener.attach(this);
        } else {
            registry.register(componentName, new DefaultWidgetListener());
        }

        return false;
    }

    @Override
    public void onCustomEvent(String event) {
        eventListener.onActions(view, componentName, template.getActions());
    }
}
