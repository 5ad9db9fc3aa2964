/*
 * Sends the template's actions once a reported time reaches the configured interval. execute takes
 * that time as an int in args[0] and always returns true.
 */
package com.bytedance.adsdk.ugeno.widget;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import util.ValueConverter;

public class IntervalWidget extends BaseWidget {

    /**
     * Remembers which interval values have already fired, so later execute calls with larger times
     * do not send the actions again.
     */
    private Map<Integer, Boolean> firedIntervals = new HashMap<>();

    public IntervalWidget(Context context) {
        super(context);
    }

    @Override
    public boolean execute(Object... args) {
        int interval;
        // Without params, or without a numeric interval, the interval is -1, so the first time
        // of -1 or more fires.
        if (params != null) {
            interval = ValueConverter.parseInt(params.get("interval"), -1);
        } else {
            interval = -1;
        }

        int time = (int) args[0];
        if (time >= interval) {
            Boolean fired = firedIntervals.get(interval);
            if (fired == null || !fired) {
                firedIntervals.put(interval, true);
                eventListener.onActions(view, componentName, template.getActions());
            }
        }

        return true;
    }
}
