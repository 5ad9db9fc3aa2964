/*
 * Sends the template's actions after a delay, repeating through a Handler on the main looper.
 * execute reads the loop count and duration from params and posts message 1001. handleMessage
 * fires the actions, decrements the remaining loops and reposts while repetition continues.
 */
package com.bytedance.adsdk.ugeno.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import util.MessageHandler;
import util.ValueConverter;

public class TimerWidget extends BaseWidget implements MessageHandler.MessageCallback {

    private Handler handler;

    private int remainingLoops = 0;

    private int durationMs = 0;

    private int loopCount;

    public TimerWidget(Context context) {
        super(context);
        handler = new MessageHandler(Looper.getMainLooper(), this);
    }

    @Override
    public boolean execute(Object... args) {
        if (params != null) {
            loopCount = ValueConverter.parseInt(params.get("loop"), 0);
            // A non-positive loop count keeps repeating
            if (loopCount <= 0) {
                remainingLoops = -1;
            } else {
                remainingLoops = loopCount;
            }
            durationMs = ValueConverter.parseInt(params.get("duration"), 0);
        }

        handler.sendEmptyMessageDelayed(1001, durationMs);
        return true;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001: {
                eventListener.onActions(view, componentName, template.getActions());
                --remainingLoops;
                // An endless timer starts at -1 and only decreases, so it keeps reposting. With
                // loop 3 it fires three times: remaining goes 2, 1, then 0 stops. A zero duration
                // fires once.
                if (remainingLoops < 0 && durationMs != 0) {
                    handler.sendEmptyMessageDelayed(1001, durationMs);
                    break;
                }

                if (remainingLoops > 0 && durationMs != 0) {
                    handler.sendEmptyMessageDelayed(1001, durationMs);
                    break;
                }

                handler.removeMessages(1001);
                break;
            }
        }
    }
}
