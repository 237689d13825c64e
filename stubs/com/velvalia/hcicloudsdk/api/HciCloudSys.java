// Stand-in for the speech SDK's system module. The real one signs in to the cloud service; this
// one runs in-process and never contacts cloudUrl. Its advertisement service answers "no ad".
package com.velvalia.hcicloudsdk.api;

import android.content.Context;

import com.velvalia.hcicloudsdk.common.InitParam;

public final class HciCloudSys {
	public static final int HCI_ERR_NONE = 0;
	public static final int HCI_ERR_PARAM_INVALID = 1;
	public static final int HCI_ERR_SYS_NOT_INIT = 2;
	public static final int HCI_ERR_SYS_ALREADY_INIT = 3;

	private static boolean initialized = false;

	/** The config must name appKey, developerKey and cloudUrl. */
	public static synchronized int hciInit(String config, Context context) {
		if (initialized) {
			return HCI_ERR_SYS_ALREADY_INIT;
		}
		InitParam param = new InitParam();
		param.parseStringConfig(config);
		if (context == null || isEmpty(param.getParam("appKey"))
				|| isEmpty(param.getParam("developerKey")) || isEmpty(param.getParam("cloudUrl"))) {
			return HCI_ERR_PARAM_INVALID;
		}
		initialized = true;
		return HCI_ERR_NONE;
	}

	public static synchronized int hciRelease() {
		if (!initialized) {
			return HCI_ERR_SYS_NOT_INIT;
		}
		initialized = false;
		return HCI_ERR_NONE;
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	/**
	 * The answer of an engine module's init: it needs the system, must not be initialized yet,
	 * and its config must name initCapKeys. 0 means the module may initialize.
	 */
	public static int checkModuleInit(boolean moduleInitialized, int alreadyInitCode, String config) {
		if (!isInitialized()) {
			return HCI_ERR_SYS_NOT_INIT;
		}
		if (moduleInitialized) {
			return alreadyInitCode;
		}
		InitParam param = new InitParam();
		param.parseStringConfig(config);
		return param.getParam("initCapKeys") == null ? HCI_ERR_PARAM_INVALID : HCI_ERR_NONE;
	}

	public static String hciGetErrorInfo(int code) {
		switch (code) {
			case HCI_ERR_NONE: return "成功";
			case HCI_ERR_PARAM_INVALID: return "参数无效";
			case HCI_ERR_SYS_NOT_INIT: return "系统未初始化";
			case HCI_ERR_SYS_ALREADY_INIT: return "系统已经初始化";
			case 18: return "会话未结束";
			case 200: return "识别模块未初始化";
			case 201: return "识别模块已经初始化";
			case 202: return "会话无效";
			case 203: return "不支持的音频格式";
			case 300: return "手写模块未初始化";
			case 301: return "手写模块已经初始化";
			case 400: return "键盘模块未初始化";
			case 401: return "键盘模块已经初始化";
			default: return "未知错误(" + code + ")";
		}
	}

	/** No advertisement service here: the answer is always empty. */
	public static String hciGetUiAdvertisementString(String type) {
		return "";
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
