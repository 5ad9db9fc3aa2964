/*
 * Detects a swipe. The down position is stored, and on up or cancel the offset in dp along the
 * configured direction is compared with the configured distance. When the offset reaches the
 * distance, the template's actions go to the event listener. Direction and distance are reread
 * from params on each execute call.
 */
package com.bytedance.adsdk.ugeno.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;

import util.DimensionConverter;
import util.ValueConverter;

import com.bytedance.adsdk.ugeno.component.UGenWidget;

public class SwipeWidget extends BaseWidget {

    private float downX;

    private float downY;

    private int distance = 0;

    private String direction = "up";

    public SwipeWidget(Context context) {
        super(context);
    }

    @Override
    public boolean execute(Object... args) {
        boolean result = false;
        if (args == null || args.length <= 0) {
            return result;
        }

        if (params != null) {
            // A missing or empty direction means "all"; the field's "up" default applies only when
            // params is null.
            direction = TextUtils.isEmpty(params.get("direction")) ? "all" : params.get("direction");
            distance = ValueConverter.parseInt(params.get("distance"), 0);
        }

        MotionEvent event = (MotionEvent) args[0];
        result = handleSwipe(view, event);

        return result;
    }

    private boolean handleSwipe(UGenWidget view, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float upX = event.getX();
                float upY = event.getY();
                // With zero distance and a listener set, measuring is skipped, so even a plain tap
                // counts.
                if (distance == 0) {
                    if (eventListener != null) {
                        eventListener.onActions(view, componentName, template.getActions());
                        return true;
                    }
                }

                int xDistance = DimensionConverter.pxToDp(context, upX - downX);
                int yDistance = DimensionConverter.pxToDp(context, upY - downY);
                int maxDistLength;
                // Screen y grows downward, so a move from y 300 to y 100 gives a negative
                // yDistance that "up" flips to positive; "left" flips x the same way.
                switch (direction) {
                    case "up":
                        maxDistLength = -yDistance;
                        break;
                    case "down":
                        maxDistLength = yDistance;
                        break;
                    case "left":
                        maxDistLength = -xDistance;
                        break;
                    case "right":
                        maxDistLength = xDistance;
                        break;
                    case "all":
                    default:
                        // Other direction strings use the straight-line length: offsets of 3 and 4
                        // dp give 5.
                        maxDistLength = (int) Math.abs(Math.sqrt(Math.pow(xDistance, 2) + Math.pow(yDistance, 2)));
                        break;
                }

                // A swipe that is too short, or in the opposite direction and so negative, returns
                // false without notifying.
                if (maxDistLength < distance) {
                    return false;
                }

                if (eventListener != null) {
                    downY = downX = 0;
                    eventListener.onActions(view, componentName, template.getActions());
                    return true;
                }
                return true;
            }
        }
        return true;
    }
}
