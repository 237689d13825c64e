// Stand-in for the speech SDK's handwriting candidate.
package com.velvalia.hcicloudsdk.common.hwr;

public class HwrRecogResultItem {
	private final String result;

	public HwrRecogResultItem(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}
}
