/*
 * Wraps the SDK's speech recognition behind one lazily created instance. init must run first: it
 * builds the init config from the account's capability key and keeps it, and StartRecord hands
 * that same config to the recorder. StartRecord records live from the microphone and gets text
 * back through mRecorderListener, while cloudRecog runs one blocking session over audio it is
 * given. Both paths end in output, which passes each recognized string to the text output set by
 * SetTextOutput. release frees the recorder and the library, after which init can start again.
 */
package com.priveno.asr;

import android.content.Context;
import android.util.Log;

import com.priveno.iAsrMicTextOutput;
import com.priveno.sys.AccountInfo;
import com.velvalia.hcicloudsdk.android.asr.recorder.ASRRecorder;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrInitParam;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogItem;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.recognize.RecognizerCallback.RecorderEvent;
import com.velvalia.hcicloudsdk.recognize.RecorderListener;

/**
 * HciCloud ASR接口帮助类: recording from the microphone (StartRecord) and recognition of given
 * audio (cloudRecog). Every recognized string goes to the text output.
 */
public class HciCloudAsrHelper {
	private static final String TAG = "HciCloudAsrHelper";
	private static HciCloudAsrHelper mInstance = null;

	private iAsrMicTextOutput txtOutput = null;
	private String mInitConfig = null;
	private ASRRecorder mAsrRecorder = null;

	private HciCloudAsrHelper() {
	}

	public static HciCloudAsrHelper getInstance() {
		if (mInstance == null) {
			mInstance = new HciCloudAsrHelper();
		}
		return mInstance;
	}

	public void SetTextOutput(iAsrMicTextOutput to) {
		txtOutput = to;
	}

	/**
	 * 初始化识别库. Returns 0 on success; an ASR that is already initialized counts as done.
	 */
	public int init(Context context) {
		AsrInitParam asrInitParam = new AsrInitParam();
		asrInitParam.addParam("initCapKeys", AccountInfo.getInstance().getCapKey());
		// Every "files" in the app's files path becomes "lib", e.g. a path ending in /files ends
		// in /lib.
		asrInitParam.addParam("dataPath", context.getFilesDir().getPath().replace("files", "lib"));
		asrInitParam.addParam("fileFlag", "android_so");
		mInitConfig = asrInitParam.getStringConfig();

		int errCode = HciCloudAsr.hciAsrInit(mInitConfig);
		// A second init without release reports already-initialized; mapping it to 0 lets callers
		// init repeatedly.
		if (errCode == HciCloudAsr.HCI_ERR_ASR_ALREADY_INIT) {
			errCode = 0;
		}
		return errCode;
	}

	/**
	 * Records from the microphone in realtime mode until the speech ends, and outputs the text.
	 */
	public void StartRecord() {
		if (mAsrRecorder == null) {
			mAsrRecorder = new ASRRecorder();
		}
		// The recorder is re-inited on each call with the config saved by init and the listener
		// that outputs results.
		mAsrRecorder.init(mInitConfig, mRecorderListener);

		AsrConfig asrConfig = new AsrConfig();
		asrConfig.addParam("capKey", AccountInfo.getInstance().getCapKey());
		asrConfig.addParam("audioFormat", "pcm16k16bit");
		asrConfig.addParam("realtime", "yes");
		try {
			mAsrRecorder.start(asrConfig.getStringConfig(), null);
		} catch (IllegalStateException e) {
			Log.e(TAG, "recorder start: " + e.getMessage());
		}
	}

	/**
	 * Recognizes the given audio in one session. In realtime mode the audio is fed first and the
	 * text is then asked for with a null voice.
	 */
	public void cloudRecog(byte[] audio, boolean isRealTime, String encode, String grammarType,
			int grammarID, String grammarData) {
		AsrConfig asrConfig = new AsrConfig();
		asrConfig.addParam("capKey", AccountInfo.getInstance().getCapKey());
		asrConfig.addParam("audioFormat", "pcm16k16bit");
		asrConfig.addParam("encode", encode);
		asrConfig.addParam("realtime", isRealTime ? "yes" : "no");
		asrConfig.addParam("grammarType", grammarType);
		asrConfig.addParam("grammarId", String.valueOf(grammarID));
		String config = asrConfig.getStringConfig();

		Session session = new Session();
		int errCode = HciCloudAsr.hciAsrSessionStart(config, session);
		if (errCode != 0) {
			Log.e(TAG, "session start error " + errCode);
			return;
		}
		AsrRecogResult result = new AsrRecogResult();
		errCode = HciCloudAsr.hciAsrRecog(session, audio, config, grammarData, result);
		// In realtime mode the first call can answer that it waits for more audio or that the
		// audio ended. The second call, with null audio, asks the same session for the final
		// result.
		if (isRealTime && (errCode == HciCloudAsr.HCI_ERR_ASR_REALTIME_WAITING
				|| errCode == HciCloudAsr.HCI_ERR_ASR_REALTIME_END)) {
			errCode = HciCloudAsr.hciAsrRecog(session, null, config, grammarData, result);
		}
		if (errCode == 0) {
			output(result);
		} else {
			Log.e(TAG, "recog error " + errCode);
		}
		// Reached on both success and error once the session started, so every started session is
		// stopped; a failed start returns before any session exists.
		HciCloudAsr.hciAsrSessionStop(session);
	}

	/**
	 * 释放识别库: stops the recording and releases the ASR.
	 */
	public void release() {
		if (mAsrRecorder != null) {
			try {
				mAsrRecorder.release();
			} catch (IllegalStateException e) {
				Log.e(TAG, "recorder release: " + e.getMessage());
			}
			// Cleared so the next StartRecord builds a fresh recorder.
			mAsrRecorder = null;
		}
		HciCloudAsr.hciAsrRelease();
	}

	private void output(AsrRecogResult result) {
		if (txtOutput != null) {
			// Items go out in list order, one output call each; with no text output set, results
			// are dropped.
			for (AsrRecogItem item : result.getRecogItemList()) {
				txtOutput.output(item.getRecogResult());
			}
		}
	}

	private final RecorderListener mRecorderListener = new RecorderListener() {
		@Override
		public void onRecorderEvent(RecorderEvent eventType) {
			Log.i(TAG, "recorder event " + eventType.name());
		}

		@Override
		public void onRecorderResult(RecorderEvent eventType, AsrRecogResult result) {
		}

		// Only this callback outputs text; recorder results and raw voice data are ignored.
		@Override
		public void onRecognizeResult(RecorderEvent eventType, AsrRecogResult result) {
			output(result);
		}

		@Override
		public void onRecorderError(RecorderEvent eventType, int errorCode) {
			Log.e(TAG, "recorder error " + eventType.name() + " " + errorCode);
		}

		@Override
		public void onVoiceData(byte[] voiceBuffer, int length) {
		}
	};
}
