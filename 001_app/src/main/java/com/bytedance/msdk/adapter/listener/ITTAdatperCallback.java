/*
 * Declares an adapter callback interface whose only member is a private helper that XORs each byte
 * of an int and repacks them, low byte first.
 */
package com.bytedance.msdk.adapter.listener;

public interface ITTAdatperCallback {
    private static int xorIntBytesSecond(int i) {
        int[] bytes = new int[4];
        bytes[3] = (i >> 24) & 0xff;
        bytes[2] = (i >> 16) & 0xff;
        bytes[1] = (i >> 8) & 0xff;
        bytes[0] = i & 0xff;

        for (int k = 0; k < bytes.length; k++) {
            bytes[k] ^= 0xb9cc0cd1;
        }

        return (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8) | ((bytes[2] & 0xff) << 16) | ((bytes[3] & 0xff) << 24);
    }
}
