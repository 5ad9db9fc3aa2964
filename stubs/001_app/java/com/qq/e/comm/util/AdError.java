// Stand-in for the GDT ad SDK's error (com.qq.e.comm.util.AdError), a vendor SDK that is not in the project. The
// stand-in ad loads hand one to the listener's onNoAD.
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMsg;
    }
}
