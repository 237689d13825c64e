/*
 * Starts and stops the SDK system layer through one lazily created instance. init reads the app
 * key, developer key and cloud URL from AccountInfo, so the account must be loaded first, as
 * HwrActivity does before calling it.
 */
package com.priveno.sys;

import android.content.Context;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.common.InitParam;

/**
 * HciCloud系统接口帮助类. AccountInfo must be loaded before init.
 */
public class HciCloudSysHelper {
	private static HciCloudSysHelper mInstance = null;

	private HciCloudSysHelper() {
	}

	public static HciCloudSysHelper getInstance() {
		if (mInstance == null) {
			mInstance = new HciCloudSysHelper();
		}
		return mInstance;
	}

	/**
	 * 初始化HciCloud系统. Returns 0 on success; a system that is already initialized counts as
	 * done.
	 */
	public int init(Context context) {
		AccountInfo accountInfo = AccountInfo.getInstance();
		InitParam initParam = new InitParam();
		initParam.addParam("appKey", accountInfo.getAppKey());
		initParam.addParam("developerKey", accountInfo.getDeveloperKey());
		initParam.addParam("cloudUrl", accountInfo.getCloudUrl());

		int errCode = HciCloudSys.hciInit(initParam.getStringConfig(), context);
		// Mapping already-initialized to success lets several modules each call init without a
		// release in between.
		if (errCode == HciCloudSys.HCI_ERR_SYS_ALREADY_INIT) {
			errCode = HciCloudSys.HCI_ERR_NONE;
		}
		return errCode;
	}

	public void release() {
		HciCloudSys.hciRelease();
	}
}
