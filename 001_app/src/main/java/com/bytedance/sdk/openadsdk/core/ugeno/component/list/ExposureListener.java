/*
 * Receives shown and hidden notices for item widgets as list items gain or lose exposure.
 */
package com.bytedance.sdk.openadsdk.core.ugeno.component.list;

import android.view.View;

import com.bytedance.adsdk.ugeno.widget.Widget;

public interface ExposureListener {

    void onItemShown(Widget<View> component);

    void onItemHidden(Widget<View> component);

}
