// Stand-in for TalkingData's older analytics entry (com.tendcloud.tenddata.TCAgent), a vendor SDK that is not in the
// project. It accepts the call and sends nothing.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {
    public static void onEvent(Context context, String eventId) {
    }
}
