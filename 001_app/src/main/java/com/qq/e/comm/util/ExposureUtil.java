/*
 * Keeps the ids of recently exposed native items in a shared ten-slot ring buffer and joins the
 * non-empty ones into one comma-separated string.
 */
package com.qq.e.comm.util;

public class ExposureUtil {
	// Ring buffer holding the ids of the last 10 exposed native items
	private static final String[] exposureNativeIds = new String[10];
	private static int exposureIndex;

	public static void exposureNative(String id) {
		// The eleventh call writes to slot 0 again, replacing the oldest id.
		exposureNativeIds[exposureIndex % 10] = id;
		exposureIndex++;
	}

	public static String getExposureNativeIds() {
		return getStr(exposureNativeIds);
	}

	public static String getStr(String[] str) {
		if (str == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		for (String s : str) {
			if (!android.text.TextUtils.isEmpty(s)) {
				buffer.append(s + ",");
			}
		}
		// Drops the trailing comma; when no id was appended, the result is an empty string.
		return buffer.substring(0, buffer.length() > 0 ? buffer.length() - 1 : 0);
	}
}
