// Stand-in for TalkingData's analytics SDK (com.tendcloud.tenddata.TalkingDataSDK), a vendor SDK that is not in the
// project. It accepts the calls the app makes and sends nothing.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

public class TalkingDataSDK {
    public static void setConfig(TalkingDataSDKConfig config) {
    }

    public static void initSDK(Context context, String appId, String channel, String custom) {
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void startA(Context context) {
    }

    public static void onEvent(Context context, String eventId, double value, Map<String, Object> params) {
    }

    public static void onPageBegin(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
