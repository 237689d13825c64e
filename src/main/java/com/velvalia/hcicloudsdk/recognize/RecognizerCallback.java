/*
 * Base for an ASR recorder that wraps the caller's AudioRecorder in a BufferedAudioRecorder,
 * initializes and releases the HciCloudAsr engine, and runs a RecognizeThread on its own Thread
 * for each successful start. recorderState gates the public calls: a successful init moves
 * NOT_INIT to IDLE, start needs IDLE, stopAndRecog needs RECORDING, cancel returns to IDLE, and
 * release ends in NOT_INIT or ERROR. Progress, results and errors reach the caller only through
 * the protected notify methods, which forward to the RecorderListener given to init. The expected
 * order is init, start, then stopAndRecog or cancel, and finally release.
 */
package com.velvalia.hcicloudsdk.recognize;

import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

public abstract class RecognizerCallback {
	//录音机当前状态
	public static final int RECORDER_STATE_NOT_INIT = 0;//未初始化
	public static final int RECORDER_STATE_IDLE = 1;//空闲状态，未识别
	public static final int RECORDER_STATE_RECORDING = 2;//正在录音
	public static final int RECORDER_STATE_RECOGING = 3;//正在识别
	public static final int RECORDER_STATE_CONFIRM = 4;//等待确认
	public static final int RECORDER_STATE_ERROR = 5;//录音机发生错误，当前不可用！
	
	//录音机错误类型
	public static final int DEVICE_ERROR_INIT_RECORDER_FAIL = 0;
	public static final int DEVICE_ERROR_START_RECORDER_FAIL = 1;//打开设备失败
	public static final int DEVICE_ERROR_READ_DATA_FAIL = 2;
	
	public enum RecorderEvent {
		RECORDER_EVENT_BEGIN_RECORD,
		RECORDER_EVENT_HAVING_VOICE,	// 用户已经开始说话了
		RECORDER_EVENT_NO_VOICE_INPUT,	// 用户没有语音输入
		RECORDER_EVENT_VOICE_BUFFER_FULL,
		RECORDER_EVENT_END_RECORD,
		RECORDER_EVENT_BEGIN_RECOGNIZE,
		RECORDER_EVENT_RECOGNIZE_COMPLETE,// 识别结束
		RECORDER_EVENT_ENGINE_ERROR, //识别出错
		RECORDER_EVENT_DEVICE_ERROR,  //录音机出错
		RECORDER_EVENT_RECOGNIZE_PROCESS,// 识别过程中
	}

	private String tag = this.getClass().getSimpleName();
	private RecorderListener listener = null;
	private AudioRecorder bufferedRecorder = null;
	private RecognizeThread recognizeThread = null;
	private Thread thread = null;
	/**
	 * canceled and initCalled let start detect a cancel issued between init and start; both are
	 * reset at the end of every start.
	 */
	private boolean canceled = false;
	private boolean initCalled = false;
	private int recorderState = RECORDER_STATE_NOT_INIT;

	public RecognizerCallback(AudioRecorder audioRecorder) {
		// A null audioRecorder makes the BufferedAudioRecorder constructor throw
		// NullPointerException.
		this.bufferedRecorder = new BufferedAudioRecorder(audioRecorder);
	}
	public int getRecorderState() {
		return recorderState;
	}

	/**
	 * This class only assigns NOT_INIT, IDLE and ERROR itself. RECORDING, RECOGING and CONFIRM
	 * arrive only through this setter, so stopAndRecog fails until RECORDING has been set here.
	 */
	protected final void setRecorderState(int state) {
		this.recorderState = state;
	}

	/**
	 * 录音机初始化
	 */
	public void init(String initCapkey, RecorderListener listener) {
		CloudLog.i(tag, "init(): enter");
		
		// The flags and listener are assigned before the null check, so a null listener still
		// leaves initCalled true when the exception is thrown.
		this.initCalled = true;
		this.canceled = false;
		this.listener = listener;
		if (this.listener == null) {
			throw new IllegalArgumentException("ASRRecorderListener 对象为空");
		}
		
		CloudLog.v(tag, "init(): initParam: " + initCapkey);
		int errorCode = HciCloudAsr.hciAsrInit(initCapkey);
		if (errorCode == 0) {
			this.recorderState = RECORDER_STATE_IDLE;
			CloudLog.i(tag, "init(): recorder init succeed!");
		} else if (errorCode == HciCloudAsr.HCI_ERR_ASR_ALREADY_INIT) { // 已经初始化过
			// An engine that is already initialized counts as ready (IDLE), yet the code is still
			// reported through notifyError.
			CloudLog.i(tag, "init(): recorder has already init!");
			this.recorderState = RECORDER_STATE_IDLE;
			
			notifyError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, errorCode);
		} else {
			// recorderState is left unchanged here, so after a failed first init, start throws
			// IllegalStateException.
			CloudLog.i(tag, "init(): recorder init failed! errorCode: " + errorCode);
			
			notifyError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, errorCode);
		}
		
		CloudLog.i(tag, "init(): leave");
	}

	/**
	 * 开始识别
	 * @param sessionCfg session config
	 * @param cfg config
	 */
	public void start(String sessionCfg, String cfg) {
		CloudLog.i(tag, "start(): enter");
		
		if (this.recorderState != RECORDER_STATE_IDLE) {
			throw new IllegalStateException("录音机未初始化！");
		}
		
		CloudLog.v(tag, "start(): recogConfig-->" + sessionCfg);
		this.recognizeThread = new RecognizeThread(this, this.bufferedRecorder);
		int errorCode = this.recognizeThread.init(sessionCfg, cfg);
		if (errorCode == 0) {
			// Only a successful init runs the thread. On failure the thread object is dropped and
			// the error is reported.
			this.thread = new Thread(this.recognizeThread); 
			this.thread.start();
			
		} else {
			notifyError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, errorCode);
			this.recognizeThread = null;
		}
		
		// If cancel ran between init and this first start, any thread just started is cancelled at
		// once and the state returns to IDLE.
		if (this.initCalled) {
			if (this.canceled) {
				CloudLog.i(tag, "start(): recognize has finished");
				cancel();
			}
		}
		
		this.canceled = false;
		this.initCalled = false;
		
		CloudLog.i(tag, "start(): leave");
	}

	public void cancel() {
		CloudLog.i(tag, "cancel(): enter");
		
		// Has no effect before init or after a successful release. Otherwise the state becomes
		// IDLE even without a thread, e.g. after a failed release set ERROR.
		if (this.recorderState != RECORDER_STATE_NOT_INIT) {
			this.canceled = true;
			
			if (this.recognizeThread != null) {
				CloudLog.i(tag, "cancel(): mAudioRecorder cancel() invoke");
				this.recognizeThread.cancel();
			} else {
				CloudLog.e(tag, "cancel(): audioRecorder is null");
			}
			
			this.recorderState = RECORDER_STATE_IDLE;
		}
		
		CloudLog.i(tag, "cancel(): leave");
	}

	public void stopAndRecog() {
		CloudLog.i(tag, "stopAndRecog(): enter");
		
		if (this.recorderState != RECORDER_STATE_RECORDING) {
			throw new IllegalStateException("录音机未初始化！");
		}
		
		if (this.recognizeThread != null) {
			CloudLog.i(tag, "stopAndRecog(): mAudioRecorder stop() invoke");
			// Only asks the thread to stop; recorderState is not changed here.
			this.recognizeThread.stop();
		} else {
			CloudLog.e(tag, "stopAndRecog(): audioRecorder is null");
		}
		
		CloudLog.i(tag, "stopAndRecog(): leave");
	}

	/**
	 * 已弃用，仅检查录音机状态
	 */
	@Deprecated
	public void confirm(String value) {
		// Throws for NOT_INIT, RECORDING and RECOGING; IDLE, CONFIRM and ERROR return without any
		// effect.
		if (this.recorderState == RECORDER_STATE_NOT_INIT) {
			throw new IllegalStateException("录音机未初始化！");
		} else if (this.recorderState == RECORDER_STATE_RECORDING) {
			throw new IllegalStateException("录音机正在录音！");
		} else if (this.recorderState == RECORDER_STATE_RECOGING) {
			throw new IllegalStateException("录音机正在识别！");
		} else if (this.recorderState == RECORDER_STATE_CONFIRM) {
			
		}
		
	}

	/**
	 * 释放录音机
	 */
	public void release() {
		CloudLog.i(tag, "release(): inter");
		
		if (this.recorderState == RECORDER_STATE_NOT_INIT) {
			throw new IllegalStateException("录音机未初始化！");
		}

		// Any running RecognizeThread is asked to stop before the engine is released.
		cancel();
		// Counting this call, release is tried at most 11 times, 200 ms apart, so it waits about 2
		// s at most before the error is reported.
		int errorCode = HciCloudAsr.hciAsrRelease();
		// 会话未结束时重试释放，最多10次
		for (int i = 0; errorCode == HciCloudAsr.HCI_ERR_SESSION_NOT_STOPPED && i < 10; i++) {
			CloudLog.i(tag, "release(): AsrRecorder waitting for session stop ...");
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			errorCode = HciCloudAsr.hciAsrRelease();
		}
		if (errorCode == 0) {
			this.recorderState = RECORDER_STATE_NOT_INIT;
			CloudLog.i(tag, "release(): AsrRecorder release succeed");
		} else {
			CloudLog.e(tag, "release(): AsrRecorder release error-->" + errorCode);
			// ERROR still allows cancel and another release, but start throws until the state is
			// IDLE again.
			this.recorderState = RECORDER_STATE_ERROR;
			
			notifyError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, errorCode);
		}
		CloudLog.i(tag, "release(): leave");
	}

	/**
	 * Every notify method does nothing while no listener has been set.
	 */
	protected final void notifyEvent(RecorderEvent event) {
		if (this.listener != null) {
			this.listener.onRecorderEvent(event);
		}
	}
	
	/**
	 * onRecorderEvent is always called before the result callback; notifyFinalResult differs only
	 * in calling onRecognizeResult.
	 */
	protected final void notifyResult(RecorderEvent event, AsrRecogResult result) {
		if (this.listener != null) {
			this.listener.onRecorderEvent(event);
			this.listener.onRecorderResult(event, result);
		}
	}
	
	protected final void notifyFinalResult(RecorderEvent event, AsrRecogResult result) {
		if (this.listener != null) {
			this.listener.onRecorderEvent(event);
			this.listener.onRecognizeResult(event, result);
		}
	}
	
	protected final void notifyError(RecorderEvent event, int errorCode) {
		if (this.listener != null) {
			this.listener.onRecorderError(event, errorCode);
		}
	}
	
	protected final void notifyVoiceData(byte[] voiceBuffer, int length) {
		if (this.listener != null) {
			this.listener.onVoiceData(voiceBuffer, length);
		}
	}
	/**
	 * Load grammar
	 * 
	 * @param capKey 能力key
	 * @param grammarPath 文法资源
	 * @param asrGrammarId 输出的grammar ID
	 * 
	 * @return 错误码
	 */
	public static final int loadGrammar(String capKey, String grammarPath,
			AsrGrammarId asrGrammarId) {
		// Static pass-through that uses no recorder instance state and returns the engine's error
		// code unchanged.
		return HciCloudAsr.hciAsrLoadGrammar(capKey, grammarPath, asrGrammarId);
	}

	/**
	 * Unload grammar
	 * 
	 * @param asrGrammarId 由loadGrammar得到的grammar ID
	 * 
	 * @return 错误码
	 */
	public static final int unloadGrammar(AsrGrammarId asrGrammarId) {
		return HciCloudAsr.hciAsrUnloadGrammar(asrGrammarId);
	}
}
