// Stand-in for the GDT ad SDK's requested ad size (com.qq.e.ads.nativ.ADSize), a vendor SDK that is not in the
// project. AUTO_HEIGHT lets the ad choose its height, like ViewGroup.LayoutParams.WRAP_CONTENT.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
