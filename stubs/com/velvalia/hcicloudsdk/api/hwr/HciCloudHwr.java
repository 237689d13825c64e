// Stand-in for the speech SDK's handwriting recognizer (HWR), which cannot be had here. Its tiny
// rule counts horizontal and vertical strokes (x,y pairs; -1,0 ends a stroke, -1,-1 the writing)
// and answers the matching character of 一 丨 二 十 三 first, then the others with as many strokes.
package com.velvalia.hcicloudsdk.api.hwr;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.hwr.HwrRecogResult;
import com.velvalia.hcicloudsdk.common.hwr.HwrRecogResultItem;

import java.util.HashSet;
import java.util.Set;

public final class HciCloudHwr {
	public static final int HCI_ERR_HWR_NOT_INIT = 300;
	public static final int HCI_ERR_HWR_ALREADY_INIT = 301;

	/** {horizontal strokes, vertical strokes} of each character. */
	private static final int[][] STROKES = {{1, 0}, {0, 1}, {2, 0}, {1, 1}, {3, 0}};
	private static final String[] CHARS = {"一", "丨", "二", "十", "三"};

	private static boolean initialized = false;
	private static int nextSessionId = 1;
	private static final Set<Integer> sessions = new HashSet<Integer>();

	public static synchronized int hciHwrInit(String config) {
		int errCode = HciCloudSys.checkModuleInit(initialized, HCI_ERR_HWR_ALREADY_INIT, config);
		if (errCode == 0) {
			initialized = true;
		}
		return errCode;
	}

	public static synchronized int hciHwrRelease() {
		if (!initialized) {
			return HCI_ERR_HWR_NOT_INIT;
		}
		sessions.clear();
		initialized = false;
		return 0;
	}

	public static synchronized int hciHwrSessionStart(String config, Session session) {
		if (!initialized) {
			return HCI_ERR_HWR_NOT_INIT;
		}
		session.setSessionId(nextSessionId);
		sessions.add(nextSessionId++);
		return 0;
	}

	public static synchronized int hciHwrSessionStop(Session session) {
		return sessions.remove(session.getSessionId()) ? 0 : 202;
	}

	public static synchronized int hciHwrRecog(Session session, short[] strokes, String config,
			HwrRecogResult result) {
		if (!sessions.contains(session.getSessionId())) {
			return 202;
		}
		if (strokes == null) {
			return HciCloudSys.HCI_ERR_PARAM_INVALID;
		}
		int horizontal = 0;
		int vertical = 0;
		int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
		for (int i = 0; i + 1 < strokes.length; i += 2) {
			if (strokes[i] == -1) {
				if (minX <= maxX) {
					if (maxX - minX >= maxY - minY) {
						horizontal++;
					} else {
						vertical++;
					}
				}
				minX = minY = Integer.MAX_VALUE;
				maxX = maxY = Integer.MIN_VALUE;
				if (strokes[i + 1] == -1) {
					break;
				}
				continue;
			}
			minX = Math.min(minX, strokes[i]);
			maxX = Math.max(maxX, strokes[i]);
			minY = Math.min(minY, strokes[i + 1]);
			maxY = Math.max(maxY, strokes[i + 1]);
		}
		result.getResultItemList().clear();
		for (int pass = 0; pass < 2; pass++) {
			for (int c = 0; c < CHARS.length; c++) {
				boolean exact = STROKES[c][0] == horizontal && STROKES[c][1] == vertical;
				boolean sameCount = STROKES[c][0] + STROKES[c][1] == horizontal + vertical;
				if (pass == 0 ? exact : (sameCount && !exact)) {
					result.getResultItemList().add(new HwrRecogResultItem(CHARS[c]));
				}
			}
		}
		return 0;
	}
}
