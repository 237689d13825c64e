// Stand-in for the speech SDK's logger (the SDK itself is not available): every level goes to
// android.util.Log.
package com.velvalia.hcicloudsdk.common.utils;

import android.util.Log;

public final class CloudLog {
	public static void i(String tag, String msg) { Log.i(tag, msg); }

	public static void v(String tag, String msg) { Log.v(tag, msg); }

	public static void d(String tag, String msg) { Log.d(tag, msg); }

	public static void w(String tag, String msg) { Log.w(tag, msg); }

	public static void e(String tag, String msg) { Log.e(tag, msg); }
}
