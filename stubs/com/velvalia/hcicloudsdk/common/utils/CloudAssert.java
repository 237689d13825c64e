// Stand-in for the speech SDK's assertions: a failed check is logged, never thrown.
package com.velvalia.hcicloudsdk.common.utils;

public final class CloudAssert {
	public static void assertTrue(String tag, String msg, boolean condition) {
		if (!condition) {
			CloudLog.e(tag, "assert failed: " + msg);
		}
	}

	public static void assertNotNull(String tag, String msg, Object... objects) {
		for (int i = 0; i < objects.length; i++) {
			assertTrue(tag, msg + " (argument " + i + ")", objects[i] != null);
		}
	}
}
