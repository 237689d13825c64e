/*
 * Records audio through an AudioRecorder and feeds it to the HciCloudAsr engine on one background
 * thread, reporting events, volume and results to a RecognizerCallback. init starts an engine
 * session. run then reads the realtime setting from the config and picks one of two loops. The
 * realtime loop streams every chunk to recognition. The non-realtime loop runs voice detection
 * until the check state ends it, then recognizes the detected speech in one call. Both loops poll
 * the volatile state and active fields, which stop and cancel change from other threads, and run
 * stops the session after either loop returns.
 */
package com.velvalia.hcicloudsdk.recognize;

import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.asr.VoiceCheckResult;
import com.velvalia.hcicloudsdk.common.utils.CloudAssert;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;
import com.velvalia.hcicloudsdk.recognize.RecognizerCallback.RecorderEvent;

/**
 * This runs one recording-and-recognition pass on its own thread. init must run first, because
 * run needs recogConfig and the started session. stop and cancel are meant to be called from
 * another thread.
 */
final class RecognizeThread implements Runnable {
    /**
     * Starts without a session id; init appends the id once the session has started, so log lines
     * written before init lack it.
     */
    private String logTag = "RecognizeThread ";
    /**
     * Read on the worker thread before each guarded callback. It is set true at construction and
     * cleared only by cancel, so after cancel the listener gets no further guarded calls.
     */
    private volatile boolean active = false;
    /**
     * RECOG_STATE_* values drive the loop. RECORD_STATE_* values are only passed to
     * setRecorderState, so the shared numbers do not collide.
     */
    private static final int RECOG_STATE_RECOGNIZE = 0;
    private static final int RECOG_STATE_STOP = 1;
    private static final int RECOG_STATE_CANCEL = 2;
    private static final int RECORD_STATE_DESTROY = 1;
    private static final int RECORD_STATE_BEGIN = 2;
    private static final int RECORD_STATE_RECOGNIZE_BEGINE = 3;
    /**
     * Written by stop, by cancel and by the loops themselves, and read on every loop pass;
     * volatile, so a write from another thread is seen on the next read.
     */
    private volatile int state = RECOG_STATE_RECOGNIZE;
    private RecognizerCallback listener;
    private AudioRecorder recorder;
    /**
     * Reused for every read and sized by the value startRecorder returned. Each pass copies only
     * the bytes actually read into a fresh array before handing them on.
     */
    private byte[] buffer;
    private String recogConfig;

    private Session session;

    private String capKey;

    /**
     * Both arguments are required; when either is null the assert is reached, and the fields are
     * assigned afterwards either way. The instance starts active, in the recognize state.
     */
    public RecognizeThread(RecognizerCallback listener,
                           AudioRecorder recorder) {
        if (listener != null && recorder != null) {

        } else {
            CloudAssert.assertNotNull(logTag, "param is not null", listener,
                    recorder);
        }
        this.listener = listener;
        this.recorder = recorder;
        active = true;
    }

    /**
     * Must run before run: it stores the config and capability key used by every engine call and
     * starts the engine session. The engine's return code is passed back unchanged; a non-zero
     * value is not acted on here, so the caller decides whether to start the thread.
     */
    public final int init(String recogConfig, String capKey) {
        CloudLog.i(logTag, "init(): start");

        if (null == recogConfig) {
            CloudAssert.assertNotNull(logTag, "recogConfig is not null",
                    recogConfig);
        }

        CloudLog.v(logTag, "init(): recogConfig: " + recogConfig);

        this.recogConfig = recogConfig;
        this.capKey = capKey;
        session = new Session();
        int nRet = HciCloudAsr.hciAsrSessionStart(this.recogConfig, session);
        CloudLog.v(logTag, "init(): session start: id "
                + session.getSessionId());
        logTag = logTag + session.getSessionId();
        CloudLog.i(logTag, "init(): stop");
        return nRet;
    }

    /**
     * Only requests the change; the worker sees it on its next loop pass. Realtime mode then makes
     * its final recognition call, and non-realtime mode sends the following chunk to voice
     * detection as the last one.
     */
    public final void stop() {
        CloudLog.d(logTag, "stop(): enter");
        state = RECOG_STATE_STOP;
        CloudLog.d(logTag, "stop(): leave");
    }

    /**
     * Clearing active silences every callback guarded by it. The final notifyFinalResult calls are
     * not guarded by active; they check state instead, which cancel also sets.
     */
    public final void cancel() {
        CloudLog.d(logTag, "cancel(): enter");
        active = false;
        state = RECOG_STATE_CANCEL;
        CloudLog.d(logTag, "cancel(): leave");
    }

    /**
     * The realtime flag counts as set only for the values yes or rt; any other value, or none,
     * selects non-realtime mode. The session is stopped after either loop returns, even when the
     * recorder failed to start, and a stop error is only logged.
     */
    @Override
    public final void run() {
        if (null == recogConfig) {
            CloudAssert.assertTrue(logTag, "mRecogConfig is NULL", false);
        } else {
            // 解析 config
            AsrConfig config = new AsrConfig();
            config.parseStringConfig(recogConfig);

            String vadEnable = config.getParam("realtime");
            boolean isRealtime = false;
            if ("yes".equals(vadEnable)
                    || "rt".equals(vadEnable)) {
                isRealtime = true;
            }

            // 根据配置调用不同的识别
            if (isRealtime) {
                recogWithRealtimeMode();
            } else {
                recogWithNonRealtimeMode();
            }

            // 识别引擎 session 停止
            int nRet = HciCloudAsr.hciAsrSessionStop(session);
            if (nRet != 0) {
                CloudLog.e(logTag, "RecognizeThread session stop error: " + nRet);
            }
        }
    }

    /**
     * Reports the error and then moves the listener to the destroy state, in that order, or does
     * nothing after cancel. nativeCode carries either a device error constant or the engine's
     * return code.
     */
    private void notifyRecorderEvent(RecorderEvent code, int nativeCode) {
        if (active) {
            listener.notifyError(code, nativeCode);
            listener.setRecorderState(RECORD_STATE_DESTROY);
        }
    }

    /**
     * Begin record and begin recognize also update the listener's recorder state before the event
     * is sent. The other four listed events are only forwarded, and any other event reaches the
     * assert.
     */
    private void notifyRecorderStateChanged(RecorderEvent state) {
        CloudLog.i(logTag, "notifyRecorderStateChangestate-->" + state.name());
        if (active) {
            switch (state) {
                case RECORDER_EVENT_BEGIN_RECORD:
                    listener.setRecorderState(RECORD_STATE_BEGIN);
                    listener.notifyEvent(RecorderEvent.RECORDER_EVENT_BEGIN_RECORD);
                    break;
                case RECORDER_EVENT_BEGIN_RECOGNIZE:
                    listener.setRecorderState(RECORD_STATE_RECOGNIZE_BEGINE);
                    listener.notifyEvent(RecorderEvent.RECORDER_EVENT_BEGIN_RECOGNIZE);
                    break;
                case RECORDER_EVENT_END_RECORD:
                case RECORDER_EVENT_HAVING_VOICE:
                case RECORDER_EVENT_NO_VOICE_INPUT:
                case RECORDER_EVENT_VOICE_BUFFER_FULL:
                    listener.notifyEvent(state);
                    break;
                default:
                    CloudAssert.assertTrue(logTag,
                            "error argment in method notifyRecorderStateChanged()",
                            false);
                    break;
            }
        }
    }

    /**
     * Derives a 0 to 10 volume from the standard deviation of the samples and hands it to the
     * listener with the raw bytes; after cancel nothing is computed or sent.
     */
    private void reportVolume(byte[] data) {
        int volume = 0;
        if (active) {
            int length = data.length;
            int len = length / 2;
            int[] d = new int[len];
            for (int i = 0; i < len; i++) {
                // Each pair of bytes is one 16-bit little-endian sample: the even byte is the low
                // byte and the odd byte the high byte. Adding 256 maps negative bytes to 0 to 255,
                // and the cast to short restores the sign, so bytes 0xFF, 0xFF give -1. An odd
                // trailing byte is ignored.
                int h = data[i << 1];
                int l = data[(i << 1) + 1];
                h = h >= 0 ? h : (h + 256);
                l = l >= 0 ? l : (l + 256);

                int total = (l << 8) + h;
                d[i] = (short) total;
            }
            // An empty array, as sent when a read returned nothing, reports volume 0 but still
            // reaches notifyVoiceData.
            if (d.length == 0) {
                volume = 0;
            } else {
                float sum = 0.0f;
                for (int i = 0; i < d.length; i++) {
                    sum = sum + d[i] * d[i];
                }
                float average = sum / d.length;
                sum = 0.0f;
                for (int i = 0; i < d.length; i++) {
                    sum = sum + d[i];
                }
                float pAverage = sum / d.length;
                int maxValue = (int) (Math.pow(2, 15) - 1);
                // Mean square minus squared mean is the variance, so its root is the standard
                // deviation. That is scaled by 10 times root 2 over 32767 and passed through
                // log10(1 + x) times 10. A deviation of 3276.7 gives log10(2.414) times 10, about
                // 3.8, truncated to 3. A full-scale deviation of 32767 gives about 11.8, which the
                // clamp cuts to 10.
                volume = (int) (Math.log10(1 + Math.sqrt(average - pAverage
                        * pAverage) * 10 * Math.sqrt(2.0) / maxValue) * 10);
                volume = volume < 0 ? 0 : volume;
                volume = volume > 10 ? 10 : volume;
            }
            listener.notifyVoiceData(data, volume);
        }
    }

    /**
     * Reads audioFormat from the config, then initializes and starts the recorder. On success the
     * value from initRecorder is passed through, and both callers use it as the read buffer size,
     * returning early when it is zero or less. A result of -1 marks a failure, which is reported
     * through notifyRecorderEvent before returning.
     */
    private int startRecorder() {
        CloudLog.i(logTag, "startRecorder(): enter");

        int nRet = -1;

        // 解析 config 获取音频格式
        AsrConfig asrConfig = new AsrConfig();
        asrConfig.parseStringConfig(recogConfig);
        String audioFormat = asrConfig.getParam("audioFormat");

        // 初始化录音机
        nRet = recorder.initRecorder(audioFormat);
        if (nRet == -1) {
            // 录音机初始化错误
            notifyRecorderEvent(RecorderEvent.RECORDER_EVENT_DEVICE_ERROR,
                    RecognizerCallback.DEVICE_ERROR_INIT_RECORDER_FAIL);
        } else {
            CloudLog.i(logTag, "startRecorder(): local recorder init success");
            // 启动录音机
            try {
                recorder.startRecorder();
                CloudLog.i(logTag,
                        "startRecorder(): local recorder start success");
            } catch (IllegalStateException e) {
                // A start failure becomes -1, so callers return early just as they do after an
                // init failure.
                e.printStackTrace();
                notifyRecorderEvent(RecorderEvent.RECORDER_EVENT_DEVICE_ERROR,
                        RecognizerCallback.DEVICE_ERROR_START_RECORDER_FAIL);
                nRet = -1;
            }
        }
        CloudLog.i(logTag, "startRecorder(): leave");
        return nRet;
    }

    /**
     * Stops, then releases the recorder. Every exit path after a successful start calls this once,
     * so the recorder must not be read afterwards.
     */
    private void stopRecorder() {
        recorder.stopRecorder();
        recorder.releaseRecorder();
    }

    // 实时录音识别
    private void recogWithRealtimeMode() {
        // Sends every chunk to hciAsrRecog while the state is recognize, and partial results go to
        // notifyResult. Leaving the recognize state, either by stop or by the engine's end code,
        // triggers one more hciAsrRecog call with null data, whose result is reported as final.
        // Cancel leaves without that call.
        CloudLog.i(logTag, "recogWithRealtimeMode(): enter");
        CloudLog.v(logTag, "recogWithRealtimeMode(): recognize config-->"
                + recogConfig);

        // 录音机启动
        int startRecorderResult = startRecorder();
        if (startRecorderResult <= 0) {
            return;
        }

        AsrRecogResult wsResult = new AsrRecogResult();

        boolean endFlag = false;
        int nRet = 0;
        buffer = new byte[startRecorderResult];

        // 通知上层开始录音识别
        notifyRecorderStateChanged(RecorderEvent.RECORDER_EVENT_BEGIN_RECORD);
        CloudLog.i(logTag, "recogWithRealtimeMode(): record & recognize start");

        int recogLen = 0;
        byte[] chunk = null;
        while (!endFlag) {
            recogLen = recorder.readData(buffer, 0, buffer.length);
            if (recogLen == -1) {
                // 录音机错误
                notifyRecorderEvent(RecorderEvent.RECORDER_EVENT_DEVICE_ERROR,
                        RecognizerCallback.DEVICE_ERROR_READ_DATA_FAIL);
                stopRecorder();

                break;
            }
            // 录音缓冲区中没有数据
            if (recogLen == 0) {
                if (state == RECOG_STATE_CANCEL) {
                    stopRecorder();

                    break;
                }
                // 等待状态，退出本次循环，下次继续
                else if (state == RECOG_STATE_RECOGNIZE) {
                    continue;
                }
            }

            // The copy trims the chunk to the bytes read, since the engine and the listener
            // receive the whole array.
            chunk = new byte[recogLen];
            System.arraycopy(buffer, 0, chunk, 0, recogLen);
            reportVolume(chunk);

            if (state == RECOG_STATE_RECOGNIZE) {
                nRet = HciCloudAsr.hciAsrRecog(session, chunk, recogConfig, capKey, wsResult);
                // Partial results go out only for a non-zero return with at least one item; a
                // return of 0 sends nothing here. notifyResult is not guarded by active.
                if (nRet != 0) {
                    // 有识别结果则播报结果
                    if (wsResult.getRecogItemList() != null && wsResult.getRecogItemList().size() > 0) {
                        listener.notifyResult(RecorderEvent.RECORDER_EVENT_RECOGNIZE_PROCESS, wsResult);
                    }
                }

                // The end code switches to the stop state and skips the rest of the pass; the next
                // pass reads one more chunk and then takes the stop branch for the final result.
                if (nRet == HciCloudAsr.HCI_ERR_ASR_REALTIME_END) {
                    CloudLog.i(logTag, "recogWithRealtimeMode(): engine return stop signature...");
                    state = RECOG_STATE_STOP;
                    continue;
                } else if (nRet != HciCloudAsr.HCI_ERR_ASR_REALTIME_WAITING) {
                    CloudLog.e(logTag,
                            "recogWithRealtimeMode(): !!!recognize Error, Code: "
                                    + nRet);

                    notifyRecorderEvent(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR,
                            nRet);
                    stopRecorder();

                    endFlag = true;
                } else {
                    // 退出本次循环，不做任何操作，下次继续。重新送入数据进行识别
                }
            }

            // 录音机停止状态
            else if (state == RECOG_STATE_STOP) {
                CloudLog.d(logTag, "recogWithRealtimeMode(): state recognize");

                // 1.通知录音机状态改变
                notifyRecorderStateChanged(RecorderEvent.RECORDER_EVENT_BEGIN_RECOGNIZE);

                // 2.停止录音机
                stopRecorder();

                // The call with null data sends no new audio, and its result is what this branch
                // reports as final. The listener is moved to the destroy state as soon as the call
                // returns, before the outcome is reported.
                CloudLog.i(logTag, "recogWithRealtimeMode(): recognize start");
                // 3.调用识别获取接口
                nRet = HciCloudAsr.hciAsrRecog(session, null, recogConfig,
                        capKey, wsResult);
                CloudLog.i(logTag,
                        "recogWithRealtimeMode(): recognize stop, nRet-->"
                                + nRet);
                if (active) {
                    listener.setRecorderState(RECORD_STATE_DESTROY);
                }

                // The state is checked again because cancel may run while the blocking final call
                // is in progress; a cancel then drops the result and only the destroy state above
                // is sent.
                if (state == RECOG_STATE_STOP) {
                    if (nRet == 0) {
                        CloudLog.i(logTag,
                                "recogWithRealtimeMode(): recognize success ");
                        listener.notifyFinalResult(
                                RecorderEvent.RECORDER_EVENT_RECOGNIZE_COMPLETE,
                                wsResult);
                    } else {
                        CloudLog.w(logTag,
                                "recogWithRealtimeMode(): recognize Error, nRet: "
                                        + nRet);
                        notifyRecorderEvent(
                                RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, nRet);
                    }
                }
                endFlag = true;

            }

            // 录音机取消状态
            else if (state == RECOG_STATE_CANCEL) {
                CloudLog.d(logTag, "recogWithRealtimeMode(): state cancel");
                stopRecorder();

                if (active) {
                    listener.setRecorderState(RECORD_STATE_DESTROY);
                }
                endFlag = true;
            }
        }

        CloudLog.i(logTag, "recogWithRealtimeMode(): leave");
    }

    // 非实时录音识别
    private void recogWithNonRealtimeMode() {
        // Runs in two phases. First comes voice detection: one start call, then each chunk goes to
        // hciAsrVoiceCheck until the returned check state ends the loop, and the detected speech
        // is taken from that result. Second, the speech goes to hciAsrRecog in a single call whose
        // result is final. After stop, the loop keeps sending chunks in last-chunk mode until the
        // check state ends it.
        CloudLog.i(logTag, "recogWithNonRealtimeMode() enter");

        // 录音机启动
        int startRecorderResult = startRecorder();
        if (startRecorderResult <= 0) {
            return;
        }

        CloudLog.v(logTag,
                "recogWithNonRealtimeMode(): recognize config-->" + recogConfig);

        // The maxSeconds limit is added to a copy of the config that only the voice check calls
        // use; the later recognition call uses the unchanged recogConfig.
        String config = recogConfig;
        AsrConfig asrConfig = new AsrConfig();
        asrConfig.parseStringConfig(config);
        String audioFormat = asrConfig.getParam("audioFormat");
        if (null != audioFormat
                && audioFormat.equals("pcm8k16bit")) {
            // 8k 音频吐字边界设置为20s
            asrConfig.addParam("maxSeconds", "20");
        } else {
            // 其他音频吐字边界设置为10s
            asrConfig.addParam("maxSeconds", "10");
        }
        config = asrConfig.getStringConfig();
        CloudLog.i(logTag,
                "recogWithNonRealtimeMode(): limit config-->" + config);

        int nRet;

        // 准备静音检测
        VoiceCheckResult voiceDetectResult;
        // 空buf，用来开始语音检测
        byte[] nullBuf = new byte[10];
        // The first call passes 0 as the second argument with a 10-byte zeroed buffer, before any
        // audio is read. A non-zero return ends the pass as an engine error and releases the
        // recorder.
        nRet = HciCloudAsr.hciAsrVoiceCheck(session,
                0, nullBuf, config,
                new VoiceCheckResult());
        if (nRet != 0) {
            notifyRecorderEvent(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, nRet);
            stopRecorder();
            return;
        }

        buffer = new byte[startRecorderResult];

        boolean endFlag = false;
        // Becomes false on each way out of the loop that should skip recognition: read error,
        // cancel, check error or no voice.
        boolean checkVoiceOK = true;
        // 通知应用层空语音检测开始
        notifyRecorderStateChanged(RecorderEvent.RECORDER_EVENT_BEGIN_RECORD);
        CloudLog.i(logTag, "recogWithNonRealtimeMode(): voice check begin");
        int recogLength = 0;
        byte[] voiceBuffer = null;
        byte[] recordBuffer;
        VoiceCheckResult voiceCheckResult;
        while (!endFlag) {
            recogLength = recorder.readData(buffer, 0, buffer.length);
            if (recogLength == -1) {
                notifyRecorderEvent(RecorderEvent.RECORDER_EVENT_DEVICE_ERROR,
                        RecognizerCallback.DEVICE_ERROR_READ_DATA_FAIL);

                checkVoiceOK = false;

                break;
            } else if (recogLength == 0) {
                if (state == RECOG_STATE_CANCEL) {
                    checkVoiceOK = false;

                    break;
                }
                // 等待状态，退出本次循环，下次继续
                else if (state == RECOG_STATE_RECOGNIZE) {
                    continue;
                }
            }

            // 取出录音数据进行检测
            if (recogLength == 0) {
                recordBuffer = new byte[10];
            } else {
                recordBuffer = new byte[recogLength];
            }
            // 读出一段就送去检测一下空语音
            System.arraycopy(buffer, 0, recordBuffer, 0, recogLength);

            // 发送能量信息
            reportVolume(recordBuffer);

            voiceDetectResult = new VoiceCheckResult();

            // 送入缓冲区检测
            if (state == RECOG_STATE_RECOGNIZE) {
                nRet = HciCloudAsr.hciAsrVoiceCheck(session,
                        1, recordBuffer,
                        config, voiceDetectResult);

                if (nRet != 0) {
                    notifyRecorderEvent(
                            RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, nRet);
                    voiceBuffer = null;
                    checkVoiceOK = false;

                    break;
                }
            } else if (state == RECOG_STATE_STOP) {
                CloudLog.i(logTag, "recogWithNonRealtimeMode(): state stop");
                // 传入语音数据的最后一段
                nRet = HciCloudAsr.hciAsrVoiceCheck(session,
                        2, recordBuffer, config,
                        voiceDetectResult);
                if (nRet != 0) {
                    notifyRecorderEvent(
                            RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, nRet);
                    voiceBuffer = null;
                    checkVoiceOK = false;
                    break;
                }
            } else if (state == RECOG_STATE_CANCEL) {
                CloudLog.i(logTag, "recogWithNonRealtimeMode(): state cancel");
                voiceBuffer = null;
                checkVoiceOK = false;

                break;
            }


            // Check states 1, 2 and 4 end the loop, taking the detected speech from the result and
            // forcing the stop state. State 5 ends it with no speech. States 0, 3 and any other
            // value keep reading.
            voiceCheckResult = voiceDetectResult;
            switch (voiceCheckResult.getVoiceCheckState()) {
                // 继续检测
                case 0:
                    break;
                // 检测到语音结束
                case 1:
                case 4:
                    notifyRecorderStateChanged(RecorderEvent.RECORDER_EVENT_END_RECORD);
                    voiceBuffer = voiceCheckResult.getVoiceData();
                    state = RECOG_STATE_STOP;
                    endFlag = true;
                    break;
                // 空语音缓存区满
                case 2:
                    CloudLog.d(logTag, "buff full");
                    notifyRecorderStateChanged(RecorderEvent.RECORDER_EVENT_VOICE_BUFFER_FULL);
                    voiceBuffer = voiceCheckResult.getVoiceData();
                    state = RECOG_STATE_STOP;
                    endFlag = true;
                    break;
                // 有语音
                case 3:
                    notifyRecorderStateChanged(RecorderEvent.RECORDER_EVENT_HAVING_VOICE);
                    break;
                // 无语音
                case 5:
                    notifyRecorderStateChanged(RecorderEvent.RECORDER_EVENT_NO_VOICE_INPUT);
                    voiceBuffer = null;
                    checkVoiceOK = false;
                    endFlag = true;
                    break;
                default:
                    break;
            }
        }

        CloudLog.i(logTag, "recogWithNonRealtimeMode(): voice check end");

        // Every loop exit reaches this single release, so none of the breaks above releases the
        // recorder itself.
        stopRecorder();

        // 录音机关闭退出
        if (false == checkVoiceOK) {
            if (active) {
                listener.setRecorderState(RECORD_STATE_DESTROY);
            }
        } else {
            CloudLog.i(logTag, "recogWithNonRealtimeMode(): recognize begin");

            // 对检测出的语音进行识别
            if (null != voiceBuffer && voiceBuffer.length > 0) {
                notifyRecorderStateChanged(RecorderEvent.RECORDER_EVENT_BEGIN_RECOGNIZE);

                AsrRecogResult wsResult = new AsrRecogResult();
                nRet = HciCloudAsr.hciAsrRecog(session, voiceBuffer, recogConfig, capKey,
                        wsResult);
                CloudLog.i(logTag,
                        "recogWithNonRealtimeMode(): recognize error, nRet-->"
                                + nRet);

                // As in realtime mode, the destroy state is sent before the outcome. A cancel
                // during the blocking recognition call suppresses the final result, while an
                // engine error goes through notifyRecorderEvent and so depends on active instead.
                if (active) {
                    listener.setRecorderState(RECORD_STATE_DESTROY);
                }

                if (nRet == 0) {
                    if (state != RECOG_STATE_CANCEL) {
                        listener.notifyFinalResult(
                                RecorderEvent.RECORDER_EVENT_RECOGNIZE_COMPLETE,
                                wsResult);
                    }
                } else {
                    notifyRecorderEvent(
                            RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, nRet);
                }
            } else {
                notifyRecorderStateChanged(RecorderEvent.RECORDER_EVENT_NO_VOICE_INPUT);
                if (active) {
                    listener.setRecorderState(RECORD_STATE_DESTROY);
                }
            }
        }

        CloudLog.i(logTag, "recogWithNonRealtimeMode() leave");
    }
}
