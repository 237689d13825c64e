/*
 * Drives speech recognition through the shared system and ASR helpers, with one instance shared
 * through getInstance. Initialize must be called first. It loads the account, starts the system
 * helper and then the ASR helper, and only if both return 0 marks itself initialized and starts
 * recording. AudioRecog and Release do nothing until then. The text output is passed to the ASR
 * helper in Initialize and again before each recognition, so a later SetTextOutput call applies
 * from the next AudioRecog.
 */
package com.priveno;

import android.content.Context;
import android.util.Log;

import com.priveno.asr.HciCloudAsrHelper;
import com.priveno.sys.AccountInfo;
import com.priveno.sys.HciCloudSysHelper;

public class AsrMic {

	private static AsrMic mic = null;

    private HciCloudSysHelper mHciCloudSysHelper = null;
    private HciCloudAsrHelper mHciCloudAsrHelper = null;
    
    // 账号信息
    private AccountInfo mAccountInfo; 
    /**
     * Set only after both helper inits return 0; it gates AudioRecog and Release, and Release
     * clears it again.
     */
    private boolean bInitialized = false;
    private iAsrMicTextOutput txtOutput = null;

    public void SetTextOutput(iAsrMicTextOutput to) {
        txtOutput = to;
    }
    // singleton
    public static AsrMic getInstance() {
        if( mic == null ) {
            mic = new AsrMic();
        }
        return mic;
    }
    // call me first
	public boolean Initialize(Context context) {		
        // 加载能力配置文件
        mAccountInfo = AccountInfo.getInstance();
        boolean result = mAccountInfo.loadAccountInfo(context);
        Log.i("ASR", "mAccountInfo.loadAccountInfo " + ((result)?"OK":"NO"));
        if( result == true ) {        
            // Reset so that the method reports true only when both helper inits succeed, not just
            // the account load.
            result = false;
            mHciCloudSysHelper = HciCloudSysHelper.getInstance();
            mHciCloudAsrHelper = HciCloudAsrHelper.getInstance();
            mHciCloudAsrHelper.SetTextOutput(txtOutput);

            int nRet = mHciCloudSysHelper.init(context);
            Log.i("ASR", "mHciCloudSysHelper init(). " + ((nRet == 0)?"Yes":"No"));
            if( nRet == 0 ) {
                // 初始化本地识别库
                nRet = mHciCloudAsrHelper.init(context);
                if( nRet == 0 ) {
                    result = true;
                    bInitialized = true;

                    mHciCloudAsrHelper.StartRecord();
                }
            }
        }
	    return result;
	}
 
    public void AudioRecog(byte[] audio, boolean isRealTime, String encode, String grammarType, int grammarID, String grammarData ) {
        if( bInitialized ) {
            mHciCloudAsrHelper.SetTextOutput(txtOutput);
            mHciCloudAsrHelper.cloudRecog(audio, isRealTime, encode, grammarType, grammarID, grammarData);
        }
    }
    
	/**
	 * Releases the ASR helper before the system helper and clears both references; a second call,
	 * or a call before initialization, does nothing, and Initialize may be called again
	 * afterwards.
	 */
	public void Release() {
        // 释放本地识别库
        if( bInitialized ) {
            if (null != mHciCloudAsrHelper) {
                mHciCloudAsrHelper.release();
                mHciCloudAsrHelper = null;
            }
            if (null != mHciCloudSysHelper) {
                mHciCloudSysHelper.release();
                mHciCloudSysHelper = null;
            }
            bInitialized = false;
        }
    }

}
