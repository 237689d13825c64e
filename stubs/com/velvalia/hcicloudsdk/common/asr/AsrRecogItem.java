// Stand-in for the speech SDK's recognition result item: one recognized text.
package com.velvalia.hcicloudsdk.common.asr;

public class AsrRecogItem {
	private final String recogResult;

	public AsrRecogItem(String recogResult) {
		this.recogResult = recogResult;
	}

	public String getRecogResult() {
		return recogResult;
	}
}
