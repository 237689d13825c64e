// Stand-in for the speech SDK's keyboard (KB) engine: only init and release, which is all the
// input method calls.
package com.velvalia.hcicloudsdk.api.kb;

import com.velvalia.hcicloudsdk.api.HciCloudSys;

public final class HciCloudKb {
	private static boolean initialized = false;

	public static synchronized int hciKbInit(String config) {
		int errCode = HciCloudSys.checkModuleInit(initialized, 401, config);
		if (errCode == 0) {
			initialized = true;
		}
		return errCode;
	}

	public static synchronized int hciKbRelease() {
		if (!initialized) {
			return 400;
		}
		initialized = false;
		return 0;
	}
}
