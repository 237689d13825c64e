// Stand-in for the speech SDK's keyboard (KB) engine: only init and release, which is all the
// input method calls.
package com.velvalia.hcicloudsdk.api.kb;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.common.InitParam;

public final class HciCloudKb {
	private static boolean initialized = false;

	public static synchronized int hciKbInit(String config) {
		if (!HciCloudSys.isInitialized()) {
			return HciCloudSys.HCI_ERR_SYS_NOT_INIT;
		}
		if (initialized) {
			return 401;
		}
		InitParam param = new InitParam();
		param.parseStringConfig(config);
		if (param.getParam("initCapKeys") == null) {
			return HciCloudSys.HCI_ERR_PARAM_INVALID;
		}
		initialized = true;
		return 0;
	}

	public static synchronized int hciKbRelease() {
		if (!initialized) {
			return 400;
		}
		initialized = false;
		return 0;
	}
}
