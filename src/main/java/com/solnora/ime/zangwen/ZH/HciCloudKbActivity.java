/*
 * Lazily builds one shared instance that loads the cloud account from the app context and, only if
 * that succeeds, initialises the system helper and then the Kb helper. onDestroy releases the two
 * helpers in the reverse order.
 */
package com.solnora.ime.zangwen.ZH;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.solnora.ime.zangwen.OpenWnnZHCN;
import com.priveno.sys.AccountInfo;
import com.priveno.sys.HciCloudSysHelper;

public class HciCloudKbActivity
{

    // 日志 tag字符串
    private static final String TAG = HciCloudKbActivity.class.getSimpleName();

    // 上下文
  Context mctx;

    private HciCloudSysHelper mHciCloudSysHelper;
    public HciCloudKbHelper mHciCloudKbHelper;

    // 账号信息
    private AccountInfo mAccountInfo;
    public static HciCloudKbActivity mInstance = null;
    /**
     * The first call creates the instance and runs onCreate with the context from OpenWnnZHCN.
     * Later calls return the same object without initialising it again.
     */
    public static HciCloudKbActivity getInstance() {
	  if (mInstance == null) {
		  mInstance=new HciCloudKbActivity();
    	    OpenWnnZHCN.getInstance();
    	    mInstance.onCreate(OpenWnnZHCN.getAppContext());
		}
		return mInstance;
	}

    public void onCreate(Context ctx)
    {
	mctx=ctx;

        // 获得加载了灵云账号的单例对象
        mAccountInfo = AccountInfo.getInstance();
        // 加载灵云账号, 返回false表示失败
        boolean loadResult = mAccountInfo.loadAccountInfo(ctx);
        // 失败的情况
        if (!loadResult) {
            // When the account fails to load, neither helper is fetched, so both helper fields
            // stay null.
            Toast.makeText(ctx, "加载灵云账号失败！", Toast.LENGTH_SHORT).show();
        // 加载成功的情况
        } else {
            // 获得HciCloud系统接口的单例对象 
            mHciCloudSysHelper = HciCloudSysHelper.getInstance();
            // 获得HciCloud Kb模块接口的单例对象 
            mHciCloudKbHelper = HciCloudKbHelper.getInstance();

            // 初始化
            int sysInitResult = mHciCloudSysHelper.init(ctx);
            // 成功, 继续Kb模块初始化
            if (sysInitResult == 0) {
                // 初始化Kb模块
                int kbInitResult = mHciCloudKbHelper.init(ctx);
                // A nonzero Kb result is only logged, and the instance stays in place.
                if (kbInitResult != 0) {
                    Log.e(TAG, "kb init error " + kbInitResult);
                }
            // 失败
            } else {
                Log.e(TAG, "hci init error, error code = " + sysInitResult);
            }
        }
    
    }

    protected void onDestroy()
    {
        // The Kb helper is released before the system helper, which it was initialised after.
        mHciCloudKbHelper.release();
        mHciCloudSysHelper.release();
    }
}
