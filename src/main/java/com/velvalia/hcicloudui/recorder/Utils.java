package com.velvalia.hcicloudui.recorder;

import android.content.Context;
import android.util.Base64;

/**
 * Looks resources up by name, so the recorder UI needs no generated R class of its own.
 */
final class Utils {

	/**
	 * Base64 text (as an ad logo arrives) to bytes.
	 */
	static byte[] decode(String base64) {
		return Base64.decode(base64, Base64.DEFAULT);
	}

	static int getLayoutIdByName(Context context, String name) {
		return getIdByName(context, name, "layout");
	}

	static int getIdIdByName(Context context, String name) {
		return getIdByName(context, name, "id");
	}

	static int getDrawableIdByName(Context context, String name) {
		return getIdByName(context, name, "drawable");
	}

	private static int getIdByName(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
