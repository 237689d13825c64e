/*
 * Wraps a speech-recognition recorder dialog that opens over the keyboard window and passes its
 * text to the current iAsrMicTextOutput. One instance is shared through getInstance. initAsr loads
 * the account, starts the system helper and builds recorderDialog with asrListener. show must come
 * after a successful initAsr, because it reads mAccountInfo and recorderDialog. show builds the
 * recognition config from the cap key, attaches the dialog to the keyboard window and opens it.
 * Dismissing the dialog destroys it and sets recorderDialog to null, so initAsr must run again
 * before the next show.
 */
package com.priveno;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.priveno.sys.AccountInfo;
import com.priveno.sys.HciCloudSysHelper;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrInitParam;
import com.velvalia.hcicloudui.recorder.JTAsrRecorderDialog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class ASRRecorderControlActivity {

	/**
	 * Shared instance, created on the first getInstance call and returned on every later call.
	 */
	private static ASRRecorderControlActivity mic = null;

    /**
     * Receives each recognized string; while it is null, asrListener drops all results.
     */
    private iAsrMicTextOutput txtOutput = null;
    // HciCloud系统接口帮助类
    private HciCloudSysHelper mHciCloudSysHelper;

    // 账号信息
    private AccountInfo mAccountInfo;

    // UI相关变量
    private JTAsrRecorderDialog recorderDialog;
    private Toast toast;

    
    public boolean misWeiwen;
    

    public static ASRRecorderControlActivity getInstance() {
        if( mic == null ) {
            mic = new ASRRecorderControlActivity();
        }
        return mic;
    }
    public void SetTextOutput(iAsrMicTextOutput to) {
        txtOutput = to;
    }
    
    
	/**
	 * If the account fails to load, a toast is shown and recorderDialog is left as it was, so show
	 * must not be called after a failed load.
	 */
	public void initAsr(Context ctx, boolean isWeiwen) {	
		this.misWeiwen = isWeiwen;

        // 加载能力配置文件
        mAccountInfo = AccountInfo.getInstance();
        boolean result = mAccountInfo.loadAccountInfo(ctx);
        
        if (!result) {
            Toast.makeText(ctx, "加载灵云账号失败！", Toast.LENGTH_SHORT).show();
            return;            
            
        } else {            
            // 初始化HciCloud系统
            mHciCloudSysHelper = HciCloudSysHelper.getInstance();
            mHciCloudSysHelper.init(ctx);

            // 获取系统配置信息
            String capkey = mAccountInfo.getCapKey();

            // 初始化识别组件
            // 通过初始化参数AsrInitParam类初始化识别库
            AsrInitParam asrInitParam = new AsrInitParam();

            // 资源数据存放目录
            String asrDirPath = ctx.getFilesDir().getPath().replace("files", "lib");
            // 能力类型
            asrInitParam.addParam("initCapKeys", capkey);
            // The data path is the app files directory with every "files" replaced by "lib", so
            // for example /data/data/app/files becomes /data/data/app/lib.
            asrInitParam.addParam("dataPath", asrDirPath);
            
            // 文件标识为Android so
            asrInitParam.addParam("fileFlag", "android_so");
            
            // asrListener is a field initializer, so it is already set when initAsr runs and the
            // dialog gets a non-null callback.
            recorderDialog = new JTAsrRecorderDialog(ctx, asrInitParam.getStringConfig(),
            		asrListener);
            
            // Frees the dialog's resources on dismiss; the null check and reset stop a second
            // destroy on the same object.
            recorderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (recorderDialog != null) {
						recorderDialog.destroy();
						recorderDialog = null;
					}
				}
			});
	    }
		return;
	}
	

	// 识别录音框回调Listener
    private JTAsrRecorderDialog.JTAsrListener asrListener = new JTAsrRecorderDialog.JTAsrListener() {

		// Errors are ignored: no toast, and nothing reaches txtOutput.
		@Override
		public void onError(int error, String info) {
		}

		// Forwards each partial result string in list order; a null or empty list, or a missing
		// output, does nothing.
		@Override
		public void onProcess(ArrayList<String> recogResult) {
            if (recogResult != null && recogResult.size() > 0 && txtOutput != null) {            	
            	for (int i = 0; i < recogResult.size(); ++i) {
            		txtOutput.output(recogResult.get(i));
            	}
            }
		}

		// Final results are forwarded the same way as partial ones, one output call per string.
		@Override
		public void onResult(ArrayList<String> recogResult) {
            if (recogResult != null && recogResult.size() > 0 && txtOutput != null) {            	
            	for (int i = 0; i < recogResult.size(); ++i) {
            		txtOutput.output(recogResult.get(i));
            	}
            }
		}
    	
    };

	/**
	 * Needs a prior successful initAsr, because mAccountInfo and recorderDialog are dereferenced
	 * without checks; mInputView supplies the window token the dialog attaches to.
	 */
	public void show(Context ctx, UyghurKeyboardView mInputView) {
        // 识别参数配置
        AsrConfig asrConfig = new AsrConfig();

        // 系统配置信息
        String capkey = mAccountInfo.getCapKey();
        asrConfig.addParam("capKey", capkey);

        // 识别音频格式
        asrConfig.addParam("audioFormat", "pcm16k16bit");

        // 最长录音时间(秒)
        asrConfig.addParam("maxSeconds", "60");

        // 是否需要添加标点(yes:添加标点，no:不添加标点)
        asrConfig.addParam("addPunc", "yes");

        // 是否是实时返回: no-录音完成返回最终结果; yes-录音实时返回识别结果
        asrConfig.addParam("realtime", "no");
        // Default grammar settings; the branches below add these keys again with values for each
        // case.
        asrConfig.addParam("grammarType", "id");
        asrConfig.addParam("grammarId", "1");
		
        String strGrammarData = null;
        // Mode is chosen by cap key substrings: a key with both "cloud" and "grammar" uses the id
        // grammar without realtime; "cloud" alone turns realtime on; any other key loads a local
        // JSGF grammar from assets with realtime on.
        if (capkey.contains("cloud")) {
        	// 云
	        if (capkey.contains("grammar")) {
	        	// 在线语法识别
		       	asrConfig.addParam("realtime", "no");
		       	asrConfig.addParam("grammarType", "id");
		       	asrConfig.addParam("grammarId", "1");
	        	
	        } else {
	            // 实时识别
	        	asrConfig.addParam("realtime", "yes");
	        }
		
        } else {
        	// 本地：使用assets中的jsgf语法文件
	        byte[] grammarData = getAssetFileData(ctx, "stock_10001.gram");
	        // A missing grammar asset shows a toast and returns before the dialog is shown.
	        if (grammarData == null) {
	        	Toast.makeText(ctx, "assets文件夹的语法文件不存在！", Toast.LENGTH_SHORT).show();
	        	return;
	        } else {
	        	try {
					// If UTF-8 decoding failed, strGrammarData would stay null and the dialog
					// would still open without grammar text.
					strGrammarData = new String(grammarData, "utf-8");
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	        }            
	        
            asrConfig.addParam("grammarType", "jsgf");
            asrConfig.addParam("realtime", "yes");
        }        

        // More than one detected core selects speex encoding, otherwise alaws; since getNumCores
        // falls back to 1 on error, a failed core count selects alaws.
        if (getNumCores() > 1) {
        	// 使用speex压缩
            asrConfig.addParam("encode", "speex");
        } else {
        	// 不使用speex压缩
            asrConfig.addParam("encode", "alaws");
        }

        Window window = recorderDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		
		// 对话框依附于虚拟键盘窗口(token:虚拟键盘的windowToken)
		lp.token = mInputView.getWindowToken();
		// Using the keyboard's window token with an attached-dialog type ties the dialog to the
		// input view's window.
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

		window.setAttributes(lp);
		// FLAG_ALT_FOCUSABLE_IM changes how the dialog's window interacts with the input method.
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		// 显示对话框
		recorderDialog.show(asrConfig.getStringConfig(), strGrammarData);
	}
	

    /******************************************************************************************
     * 内部函数
     ******************************************************************************************/
    

    private byte[] getAssetFileData(Context ctx, String filename) {
        // Returns null when the asset cannot be opened; otherwise the buffer is sized from
        // available() and filled by a single read.
        byte[] buffer = null;
        try (InputStream is = ctx.getResources().getAssets().open(filename)) {
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            buffer = new byte[size];
            is.read(buffer, 0, size);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.print(e.getMessage());
        }

        return buffer;
    }

    /**
     * Counts the entries in /sys/devices/system/cpu whose name is "cpu" plus exactly one digit, so
     * cpu0 to cpu7 gives 8, and cpu10 is not counted.
     */
    private int getNumCores() {
        // Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Check if filename is "cpu", followed by a single digit
                // number
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }
        int cores;
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());

            // Return the number of cores (virtual CPU devices)
            cores = files.length;
        } catch (Exception e) {
            // Any failure, including a null listing that makes files.length throw, is treated as a
            // single core.
            cores = 1;
            e.printStackTrace();
        }

        return cores;
    }	

} // class
