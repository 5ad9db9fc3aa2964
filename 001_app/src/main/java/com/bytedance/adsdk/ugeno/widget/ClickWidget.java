/*
 * Detects a tap from raw touch coordinates and reports it on release by sending the template's
 * actions to the event listener. The down position is stored, and a move of 15 pixels or more on
 * either axis marks the gesture as a drag, so its release is not reported.
 */
package com.bytedance.adsdk.ugeno.widget;

import android.content.Context;
import android.view.MotionEvent;

import com.bytedance.adsdk.ugeno.component.UGenWidget;

public class ClickWidget extends BaseWidget {

    /**
     * Set by a move of 15 or more from the down point; cleared on cancel and on release.
     */
    private boolean moved;

    private float downX;

    private float downY;

    public ClickWidget(Context context) {
        super(context);
    }

    @Override
    public boolean execute(Object... args) {
        boolean result = false;
        if (args == null || args.length <= 0) {
            return result;
        }

        MotionEvent event = (MotionEvent) args[0];
        result = handleTouch(view, event);
        return result;
    }

    public boolean handleTouch(UGenWidget view, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                moved = false;
                return true;
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float curX = event.getRawX();
                float curY = event.getRawY();
                if (Math.abs(curX - downX) >= 15f || Math.abs(curY - downY) >= 15f) {
                    moved = true;
                }

                return true;
            }
            case MotionEvent.ACTION_UP: {
                // A drag resets state and returns false without notifying.
                if (moved) {
                    moved = false;
                    downX = downY = 0;
                    return false;
                }

                float curX = event.getRawX();
                float curY = event.getRawY();
                // The release point is checked too, since MOVE events may not have crossed the
                // limit: down at (100,100) and up at (120,100) sends nothing.
                if (Math.abs(curX - downX) >= 15f || Math.abs(curY - downY) >= 15f) {
                    moved = false;
                    return true;
                }

                if (eventListener != null) {
                    eventListener.onActions(view, componentName, template.getActions());
                    downX = downY = 0;
                }
            }
            return true;
        }

        return true;
    }
}
