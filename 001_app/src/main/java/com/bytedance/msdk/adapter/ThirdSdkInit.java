/*
 * Holds a deprecated callback interface with success and fail signals, plus two helpers that XOR
 * each of an int's four bytes and repack them.
 */
package com.bytedance.msdk.adapter;

public class ThirdSdkInit {

    @Deprecated
    public interface InitCallback {

        private static int xorIntBytesAlt(int i) {
            int[] bytes = new int[4];
            bytes[3] = (i >> 24) & 0xff;
            bytes[2] = (i >> 16) & 0xff;
            bytes[1] = (i >> 8) & 0xff;
            bytes[0] = i & 0xff;
            // Only the constant's low eight bits matter, since each element is masked with 0xff
            // when repacked.
            for (int k = 0; k < bytes.length; k++) {
                bytes[k] ^= 0x2702646d;
            }
            return (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8) | ((bytes[2] & 0xff) << 16) | ((bytes[3] & 0xff) << 24);
        }

        void success();

        void fail(int i, String s);
    }


    private static int xorIntBytes(int i) {
        int[] bytes = new int[4];
        bytes[3] = (i >> 24) & 0xff;
        bytes[2] = (i >> 16) & 0xff;
        bytes[1] = (i >> 8) & 0xff;
        bytes[0] = i & 0xff;

        for (int k = 0; k < bytes.length; k++) {
            bytes[k] ^= 0xda0f1ede;
        }

        // XOR undoes itself, so calling this twice returns the original int.
        return (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8) | ((bytes[2] & 0xff) << 16) | ((bytes[3] & 0xff) << 24);
    }
}
