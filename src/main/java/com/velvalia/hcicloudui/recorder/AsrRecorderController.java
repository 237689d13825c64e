/*
 * Drives one ASRRecorder session for a recording UI. start() reuses or rebuilds the recorder,
 * initializes it with initParam and a listener, loads a grammar into the recognition config for
 * local capabilities, and then starts recording. Recorder events return through that listener and
 * become RecorderState changes on the AsrRecorderUIListener. Results are kept in recogResult and
 * errors in errorEntity, for the UI to read through the getters. A volatile cancelled flag is set
 * by cancel() and cleared by start(). While it is set, each step of the chain returns early and
 * the listener drops every event except voice data.
 */
package com.velvalia.hcicloudui.recorder;

import android.content.Context;

import com.velvalia.hcicloudsdk.android.asr.recorder.ASRRecorder;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.utils.CloudAssert;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;
import com.velvalia.hcicloudsdk.recognize.RecognizerCallback.RecorderEvent;
import com.velvalia.hcicloudsdk.recognize.RecorderListener;

final class AsrRecorderController {

    public enum ConnectionState {
        DISCONNECT, WIFI, MOBILE, UNKNOWN
    }

    /**
     * Receives state changes and raw recorded audio; calls come from the recorder listener and
     * from notifyError.
     */
    public interface AsrRecorderUIListener {

        /**
         * Record and Recognize follow recorder events, Process follows a partial result, Finish
         * the final result, and Error each notifyError.
         */
        public enum RecorderState {
            Init, Record, Recognize, Finish, Error, Process
        }

        void onStateChanged(RecorderState state);

        void onRecord(byte[] buf, int len);
    }

    /**
     * Pairs an error category with its code; notifyError stores a new one for the UI to fetch with
     * getErrorEntity and pass to getErrorMessage.
     */
    public static class AsrRecorderErrorEntity {
        private ErrorType errorType;
        private int errorCode;

        public AsrRecorderErrorEntity(ErrorType type, int errCode) {
            this.errorType = type;
            this.errorCode = errCode;
        }

        public ErrorType getErrorType() {
            return errorType;
        }

        public void setErrorType(ErrorType errorType) {
            this.errorType = errorType;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

    }

    /**
     * Only device codes and the two non-realtime codes map to text. ENGINE_ERROR gives null. An
     * unknown code also gives null, after passing false to CloudAssert.assertTrue. Code 0 of
     * NON_REAL_TIME_ERROR is the one notifyError sends for RECORDER_EVENT_NO_VOICE_INPUT.
     */
    public static String getErrorMessage(ErrorType type, int errCode) {
        String errorMessage = null;
        if (type == ErrorType.DEVICE_ERROR) {
            switch (errCode) {
                case ASRRecorder.DEVICE_ERROR_INIT_RECORDER_FAIL:
                    errorMessage = "本地录音机初始化异常";
                    break;
                case ASRRecorder.DEVICE_ERROR_START_RECORDER_FAIL:
                    errorMessage = "本地录音机启动异常";
                    break;
                case ASRRecorder.DEVICE_ERROR_READ_DATA_FAIL:
                    errorMessage = "本地录音机读取数据异常";
                    break;
                default:
                    CloudAssert.assertTrue(TAG, "device error code valid: " + errCode, false);
                    break;
            }
        } else if (type == ErrorType.NON_REAL_TIME_ERROR) {
            switch (errCode) {
                case 0:
                    errorMessage = "未检测到声音";
                    break;
                case 1:
                    errorMessage = "音频缓冲区已满";
                    break;

                default:
                    CloudAssert.assertTrue(TAG, "non realtime mode error code valid: " + errCode, false);
                    break;
            }
        }
        return errorMessage;
    }

    enum ErrorType {
        ENGINE_ERROR, DEVICE_ERROR, NON_REAL_TIME_ERROR
    }

    private static final String TAG = "AsrRecorderController";
    /**
     * Recorder init string. A capability counts as local when this string contains the substring
     * local.
     */
    private String initParam;
    /**
     * startRecorder may rewrite this to carry grammarType and grammarId after a grammar load.
     */
    private String recogConfig;
    private String grammar;
    private AsrRecorderUIListener uiListener;
    /**
     * The initParam used by the last createRecorder; a different value makes createRecorder
     * release the recorder so that init runs again.
     */
    private String lastInitParam;
    ASRRecorder recorder;
    /**
     * True when the last init left the recorder in RECORDER_STATE_IDLE; initRecorder skips init
     * while this holds and the recorder is still idle.
     */
    private boolean recorderReady = false;
    /**
     * Latest error, replaced by each notifyError and not cleared by start().
     */
    private AsrRecorderErrorEntity errorEntity = null;
    /**
     * Latest partial or final result; start() does not clear it.
     */
    private AsrRecogResult recogResult = null;

    /**
     * Grammar text whose id is already in recogConfig; null forces the next local start to load it
     * again.
     */
    private String loadedGrammar;

    /**
     * Volatile because cancel() writes it while recorder callbacks and worker threads may read it.
     */
    private volatile boolean cancelled = false;

    public AsrRecorderController(Context context, String initParam, String recogConfig,
                                 AsrRecorderUIListener uiListener) {
        // context is checked for null but not kept.
        CloudAssert.assertNotNull(TAG, "method: AsrRecorderController()", context, initParam, recogConfig,
                uiListener);

        this.initParam = initParam;
        this.recogConfig = recogConfig;
        this.uiListener = uiListener;
    }

    public final void setInitParam(String initParam) {
        // Takes effect at the next start(); a value different from lastInitParam releases the
        // recorder and initializes it again.
        this.initParam = initParam;
    }

    public final void setRecogConfig(String recogConfig) {
        this.recogConfig = recogConfig;
        // The new config lacks the grammar's id and type, so the grammar is loaded into it again.
        this.loadedGrammar = null;
    }

    public final void setGrammar(String grammar) {
        // startRecorder loads this for local capabilities and passes it to recorder.start in every
        // case.
        this.grammar = grammar;
    }

    public final void start() {
        // The flag is cleared first; otherwise a previous cancel() would stop the whole chain at
        // its first check. The chain then runs on the caller's thread.
        cancelled = false;
        createRecorder();
    }

    public final void cancel() {
        // The flag is set before the thread starts, so callbacks that arrive during the
        // asynchronous recorder.cancel() are already ignored.
        cancelled = true;
        new Thread() {
            @Override
            public final void run() {
                if (recorder != null) {
                    recorder.cancel();
                }

            }
        }.start();

    }

    /**
     * Records again, as the "重新录音" button asks after no voice was heard.
     */
    public final void stopRecord() {
        start();
    }

    /**
     * Ends the recording and recognizes what was heard. Like cancel(), the recorder is called off
     * the UI thread.
     */
    public final void cancelRecognition() {
        new Thread() {
            @Override
            public final void run() {
                // An IllegalStateException is only logged, so the UI gets no Error state from it.
                try {
                    if (recorder != null) {
                        recorder.stopAndRecog();
                    }
                } catch (IllegalStateException e) {
                    CloudLog.e(TAG, "recorder stopAndRecog: " + e.getMessage());
                }
            }
        }.start();
    }

    public final void releaseRecorderComponent() {
        // The recorder field is kept after release, so a later start() reuses this object instead
        // of creating a new one.
        if (recorder != null) {
            try {
                recorder.release();
            } catch (IllegalStateException e) {
                CloudLog.e(TAG, "recorder release: " + e.getMessage());
            }
        }
    }

    public final AsrRecorderErrorEntity getErrorEntity() {
        return errorEntity;
    }

    public final AsrRecogResult getRecogResult() {
        return recogResult;
    }

    /**
     * Synchronized so that overlapping start() calls run create, init and start one at a time. An
     * existing recorder is kept when initParam equals lastInitParam. Otherwise it is released and
     * recorderReady is cleared, which forces initRecorder to call init again. For example,
     * switching initParam between two capabilities releases the recorder and initializes it again.
     */
    private synchronized void createRecorder() {
        if (cancelled) {
            CloudLog.i(TAG, "UI cancel, return");
            return;
        }
        CloudLog.i(TAG, "createRecorder() start");

        CloudAssert.assertTrue(TAG, "asrInitParam is not null", initParam != null);

        if (recorder != null) {
            CloudLog.i(TAG, "recoder is NOT NULL");
            // A null initParam counts as unchanged.
            if (!(initParam == null || initParam.equals(this.lastInitParam))) {
                CloudLog.i(TAG, "asrInitParam changed");
                try {
                    recorder.release();
                } catch (Exception e) {
                    CloudLog.e(TAG, "recorder release error: " + e.getMessage());
                }
                this.recorderReady = false;
            } else {
                CloudLog.v(TAG, "same InitParam");
            }
        } else {
            CloudLog.i(TAG, "create a new asrRecorder");
            recorder = new ASRRecorder();
            this.recorderReady = false;
        }
        this.lastInitParam = initParam;
        CloudLog.i(TAG, "createRecorder() stop");
        // Recording starts only when initialization left the recorder ready and no cancel came in.
        if (initRecorder()) {
            startRecorder();
        }
    }

    /**
     * Runs after a successful initRecorder. If loading the grammar fails, an ENGINE_ERROR with the
     * load code goes to the UI and recording does not start.
     */
    final void startRecorder() {
        CloudLog.i(TAG, "startRecorder() start");
        CloudAssert.assertTrue(TAG, "recog config is not null", recogConfig != null);
        if (cancelled) {
            CloudLog.i(TAG, "UI cancel, return");
            return;
        }
        // A grammar is loaded only for a local capability (initParam contains "local"). It is
        // loaded again only when it differs from the one already loaded or the config was set anew.
        if (grammar != null && initParam != null && initParam.contains("local")) {
            // 当前使用的是本地识别，则需要使用语法识别
            if (loadedGrammar == null || !loadedGrammar.equals(grammar)) {
                // 未加载或者改语法不一致，需要加载
                CloudLog.i(TAG, "mGrammar: " + grammar);
                int error = 0;
                int grammarId = 0;
                AsrGrammarId asrGrammarId = new AsrGrammarId();
                // loadGrammar fills asrGrammarId; any nonzero return is treated as an engine error
                // code.
                error = ASRRecorder.loadGrammar(recogConfig, grammar, asrGrammarId);

                if (error == 0) {
                    grammarId = asrGrammarId.getGrammarId();
                    CloudLog.i(TAG, "user asrConfig: " + recogConfig);
                    AsrConfig newAsrConfig = new AsrConfig();
                    // recogConfig is parsed, extended with the id and written back. Later starts
                    // reuse this extended config until setRecogConfig replaces it.
                    newAsrConfig.parseStringConfig(recogConfig);
                    newAsrConfig.addParam("grammarType", "id");
                    newAsrConfig.addParam("grammarId", String.valueOf(grammarId));
                    // 针对离线识别需要设置识别的语法ID和语法类型
                    recogConfig = newAsrConfig.getStringConfig();
                    loadedGrammar = grammar;
                    CloudLog.i(TAG, "new asrConfig: " + recogConfig);
                } else {
                    CloudLog.e(TAG, "load grammar error: " + error);
                    notifyError(ErrorType.ENGINE_ERROR, error);
                    return;
                }

            }
        }
        try {
            CloudLog.v(TAG, "Asr Recog Config: " + recogConfig);
            // An IllegalStateException from start is only logged, so the UI gets no Error state
            // for it.
            recorder.start(recogConfig, grammar);
        } catch (IllegalStateException e) {
            CloudLog.e(TAG, "recorder start: " + e.getMessage());
            e.printStackTrace();
        }
        CloudLog.i(TAG, "startRecorder() stop");
    }

    /**
     * Returns whether the recorder is ready to start. init runs when the recorder is not marked
     * ready or is not idle; otherwise the earlier readiness is returned unchanged.
     */
    private boolean initRecorder() {
        CloudLog.i(TAG, "initRecorder() start");

        CloudAssert.assertTrue(TAG, "asr init param is not null", initParam != null);
        CloudAssert.assertTrue(TAG, "uiListener is not null", uiListener != null);

        if (cancelled) {
            CloudLog.i(TAG, "UI cancel, return");
            return false;
        }

        CloudLog.v(TAG, "Asr Init param " + initParam);

        // 录音机状态为1时表示已初始化完成，无需再次初始化
        if (!this.recorderReady || recorder.getRecorderState() != ASRRecorder.RECORDER_STATE_IDLE) {
            try {
                recorder.init(initParam, new RecorderListener() {
                    @Override
                    public void onRecorderEvent(RecorderEvent eventType) {
                        if (cancelled) {
                            return;
                        }
                        CloudLog.i(TAG, "callback -> state changed " + eventType.name());
                        // Only two events change the UI state directly. No voice input becomes a
                        // NON_REAL_TIME_ERROR with code 0.
                        if (eventType == RecorderEvent.RECORDER_EVENT_BEGIN_RECORD) {
                            uiListener.onStateChanged(AsrRecorderUIListener.RecorderState.Record);
                            CloudLog.d(TAG, "call back --> record");
                        } else if (eventType == RecorderEvent.RECORDER_EVENT_BEGIN_RECOGNIZE) {
                            uiListener.onStateChanged(AsrRecorderUIListener.RecorderState.Recognize);
                            CloudLog.d(TAG, "call back --> recognize");
                        } else if (eventType == RecorderEvent.RECORDER_EVENT_NO_VOICE_INPUT) {
                            CloudLog.d(TAG, "call back --> no voice input");
                            notifyError(ErrorType.NON_REAL_TIME_ERROR, 0);
                        } else if (eventType == RecorderEvent.RECORDER_EVENT_VOICE_BUFFER_FULL) {
                            // Buffer-full is only logged; no state change reaches the UI.
                            CloudLog.d(TAG, "call back --> buffer full");
                        }
                    }

                    @Override
                    public void onRecorderResult(RecorderEvent eventType, AsrRecogResult result) {
                        if (cancelled) {
                            return;
                        }
                        CloudLog.i(TAG, "callback -> recog finish " + eventType.name());
                        // Holds the latest partial result until onRecognizeResult overwrites it.
                        recogResult = result;
                        uiListener.onStateChanged(AsrRecorderUIListener.RecorderState.Process);
                    }

                    @Override
                    public void onVoiceData(byte[] buffer, int len) {

                        // Voice data is forwarded even after cancel, unlike the other callbacks.
                        uiListener.onRecord(buffer, len);

                    }

                    @Override
                    public void onRecognizeResult(RecorderEvent eventType, AsrRecogResult result) {
                        if (cancelled) {
                            return;
                        }
                        CloudLog.i(TAG, "callback -> recog finish " + eventType.name());
                        // The final result replaces any partial one before Finish is reported.
                        recogResult = result;
                        uiListener.onStateChanged(AsrRecorderUIListener.RecorderState.Finish);

                    }

                    @Override
                    public void onRecorderError(RecorderEvent eventType, int errorCode) {
                        if (cancelled) {
                            return;
                        }
                        CloudLog.d(TAG, "callback onRecorderEventError --> " + eventType.name() + " errorCode " +
                                errorCode);
                        if (eventType == RecorderEvent.RECORDER_EVENT_DEVICE_ERROR) {
                            // Device errors pass their code through unchanged, so getErrorMessage
                            // can map them.
                            notifyError(ErrorType.DEVICE_ERROR, errorCode);
                        } else if (eventType == RecorderEvent.RECORDER_EVENT_ENGINE_ERROR) {

                            // An engine that was already initialized is not reported to the UI.
                            if (errorCode != HciCloudAsr.HCI_ERR_ASR_ALREADY_INIT)
                                notifyError(ErrorType.ENGINE_ERROR, errorCode);
                        }
                    }

                });
            } catch (IllegalStateException e) {
                CloudLog.e(TAG, "recorder init error state " + e.getMessage());
                e.printStackTrace();
                // A throwing init is reported with the device init-failure code; readiness is
                // still decided from the recorder state below.
                notifyError(ErrorType.DEVICE_ERROR, ASRRecorder.DEVICE_ERROR_INIT_RECORDER_FAIL);
            }

            // Readiness depends only on the state after init, whether or not init threw.
            if (recorder.getRecorderState() == ASRRecorder.RECORDER_STATE_IDLE) {
                this.recorderReady = true;
            } else {
                this.recorderReady = false;
            }

        }

        CloudLog.i(TAG, "initRecorder() stop");
        return this.recorderReady;
    }

    private void notifyError(ErrorType type, int errCode) {
        CloudLog.d(TAG, "notify error invoke --> " + type.name() + " code: " + errCode);
        // The error is stored before Error is signalled, so the listener can read it through
        // getErrorEntity straight away.
        errorEntity = new AsrRecorderErrorEntity(type, errCode);
        uiListener.onStateChanged(AsrRecorderUIListener.RecorderState.Error);
    }

}
