// Stand-in for the speech SDK's voice check answer: the state (0 go on, 1 voice ended, 2 buffer
// full, 3 voice heard, 5 no voice) and, when the voice is complete, its bytes.
package com.velvalia.hcicloudsdk.common.asr;

public class VoiceCheckResult {
	private int voiceCheckState;
	private byte[] voiceData;

	public int getVoiceCheckState() {
		return voiceCheckState;
	}

	public void setVoiceCheckState(int voiceCheckState) {
		this.voiceCheckState = voiceCheckState;
	}

	public byte[] getVoiceData() {
		return voiceData;
	}

	public void setVoiceData(byte[] voiceData) {
		this.voiceData = voiceData;
	}
}
