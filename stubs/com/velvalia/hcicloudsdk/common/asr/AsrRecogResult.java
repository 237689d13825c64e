// Stand-in for the speech SDK's recognition result: the list the engine stand-in fills.
package com.velvalia.hcicloudsdk.common.asr;

import java.util.ArrayList;

public class AsrRecogResult {
	private final ArrayList<AsrRecogItem> recogItemList = new ArrayList<AsrRecogItem>();

	public ArrayList<AsrRecogItem> getRecogItemList() {
		return recogItemList;
	}
}
