/*
 * Creates an AbstractHandler whose events fall through to the given next callback.
 */
package com.bytedance.adsdk.ugeno.widget.handler;

import app.animation.WidgetCallbacks;

public interface HandlerFactory {
    AbstractHandler create(WidgetCallbacks next);
}
