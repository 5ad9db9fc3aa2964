// Stand-in for the GDT (Tencent 优量汇) ad SDK's entry point (com.qq.e.comm.managers.GDTAdSdk), a vendor SDK that is not
// in the project. There is nothing to start: the stand-in ad loads answer "no ad" on their own.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    public static void init(Context context, String appId) {
    }
}
