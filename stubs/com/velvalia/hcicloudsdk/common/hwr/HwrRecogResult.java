// Stand-in for the speech SDK's handwriting result: the candidates, best first.
package com.velvalia.hcicloudsdk.common.hwr;

import java.util.ArrayList;

public class HwrRecogResult {
	private final ArrayList<HwrRecogResultItem> resultItemList = new ArrayList<HwrRecogResultItem>();

	public ArrayList<HwrRecogResultItem> getResultItemList() {
		return resultItemList;
	}
}
