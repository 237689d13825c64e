// Stand-in for the speech SDK's grammar handle, filled by HciCloudAsr.hciAsrLoadGrammar.
package com.velvalia.hcicloudsdk.common.asr;

public class AsrGrammarId {
	private int grammarId;

	public int getGrammarId() {
		return grammarId;
	}

	public void setGrammarId(int grammarId) {
		this.grammarId = grammarId;
	}
}
