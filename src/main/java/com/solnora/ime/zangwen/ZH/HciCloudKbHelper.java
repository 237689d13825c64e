/*
 * Starts and stops the SDK's KB module through one lazily created instance, using the account's KB
 * capability key and a data path derived as in the ASR helper, with "files" replaced by "lib".
 */
package com.solnora.ime.zangwen.ZH;

import android.content.Context;

import com.priveno.sys.AccountInfo;
import com.velvalia.hcicloudsdk.api.kb.HciCloudKb;
import com.velvalia.hcicloudsdk.common.InitParam;

/**
 * HciCloud Kb模块接口帮助类. The system must be initialized first.
 */
public class HciCloudKbHelper {
    private static HciCloudKbHelper mInstance = null;

    private HciCloudKbHelper() {
    }

    public static HciCloudKbHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HciCloudKbHelper();
        }
        return mInstance;
    }

    /**
     * 初始化Kb模块 with the account's KB capability. Returns 0 on success.
     */
    public int init(Context context) {
        InitParam initParam = new InitParam();
        initParam.addParam("initCapKeys", AccountInfo.getInstance().getCapKeyKb());
        initParam.addParam("dataPath", context.getFilesDir().getPath().replace("files", "lib"));
        // The SDK's code is returned unchanged; unlike the system and ASR helpers, no
        // already-initialized code is mapped to 0.
        return HciCloudKb.hciKbInit(initParam.getStringConfig());
    }

    public void release() {
        HciCloudKb.hciKbRelease();
    }
}
