/*
 * Builds a RecognizerCallback that is handed a new AndroidAudioRecorder, the microphone source
 * below.
 */
package com.velvalia.hcicloudsdk.android.asr.recorder;

import com.velvalia.hcicloudsdk.recognize.RecognizerCallback;

public class ASRRecorder extends RecognizerCallback {

	public ASRRecorder() {

		super(new AndroidAudioRecorder());
	}
}
