/*
 * Holds account and capability-key strings in a string map behind a lazily created single static
 * instance. loadAccountInfo fills the map and each getter looks up one fixed key. Until
 * loadAccountInfo has run, every getter returns null.
 */
package com.priveno.sys;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AccountInfo {
	private static AccountInfo mInstance = null;
	/**
	 * Keys are case-sensitive and must match the put calls exactly, e.g. getCapKeyhwrArabic reads
	 * "capKeyhwrarabic".
	 */
	private Map<String, String> mAccountMap = new HashMap<String, String>();
	
	private AccountInfo() {
	}
	
	public static AccountInfo getInstance() {
		if (mInstance == null) {
			mInstance = new AccountInfo();
		}
		return mInstance;
	}

	public String getCapKeyhwr() {
		return mAccountMap.get("capKeyhwr");
	}

	public String getCapKeyhwrArabic(){
		return mAccountMap.get("capKeyhwrarabic");
	}

	public String getCapKey() {
		return mAccountMap.get("capKey");
	}

	public String getCapKeyUyghur() {
		return mAccountMap.get("capKeyUyghur");
	}
	
	public String getDeveloperKey() {
		return mAccountMap.get("developerKey");
	}
	
	public String getAppKey() {
		return mAccountMap.get("appKey");
	}

	public String getCloudUrl() {
		return mAccountMap.get("cloudUrl");
	}

	public String getCapKeyKb() {
		return mAccountMap.get("capKeykb");
	}
	
	/**
	 * 加载开发者信息
	 */
	public boolean loadAccountInfo(Context context) {
		// Returns true on every path shown, and a repeat call overwrites the same eight keys.
		boolean isSuccess = true;
		String account = "YOUR_APP_KEY";
		String appKey = "YOUR_DEVELOPER_KEY";
		String cloudUrl = "http://api.hcicloud.com:8888";
		String capKey = "asr.cloud.freetalk";
		String capKeykb = "kb.local.chinese";
		String capKeyUyghur = "asr.cloud.freetalk.uyghur";
		String capKeyhwr="hwr.local.freestylus";
		String capKeyhwrarabic="hwr.local.letter.arabic";
		// The map key, not the local variable name, decides which getter returns a value: account
		// is returned by getAppKey and appKey by getDeveloperKey.
		mAccountMap.put("appKey",account);
		mAccountMap.put("developerKey",appKey);
		mAccountMap.put("cloudUrl",cloudUrl);
		mAccountMap.put("capKey", capKey);
		mAccountMap.put("capKeykb", capKeykb);
		mAccountMap.put("capKeyUyghur", capKeyUyghur);
		mAccountMap.put("capKeyhwr",capKeyhwr);
		mAccountMap.put("capKeyhwrarabic",capKeyhwrarabic);
		return isSuccess;
	}
}
