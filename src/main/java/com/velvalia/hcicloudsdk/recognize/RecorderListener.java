package com.velvalia.hcicloudsdk.recognize;

import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.recognize.RecognizerCallback.RecorderEvent;

/**
 * Recorder Listener
 */
public interface RecorderListener {
	/**
	 * For results this is called first with the same event. Errors skip it and arrive only through
	 * onRecorderError.
	 */
	public void onRecorderEvent(RecorderEvent eventType);
	/**
	 * ASR recorder result
	 * 
	 * @param result
	 */
	public void onRecorderResult(RecorderEvent eventType, AsrRecogResult result);

	/**
	 * ASR recorder result
	 * 
	 * @param result
	 */
	public void onRecognizeResult(RecorderEvent eventType,AsrRecogResult result);

	/**
	 * ASR recorder error
	 * 
	 * @param errorCode
	 */
	public void onRecorderError(RecorderEvent eventType, int errorCode);
	
	public void onVoiceData(byte[] voiceBuffer, int length);
}
