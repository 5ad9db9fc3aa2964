// Stand-in for the GDT ad SDK's rendered feed ad (com.qq.e.ads.nativ.NativeExpressADView), a vendor SDK that is not
// in the project. It is a real android View, since the app puts it in its ad dialog; the stand-in never makes one.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }
}
