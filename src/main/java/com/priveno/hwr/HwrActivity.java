package com.priveno.hwr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.priveno.sys.AccountInfo;
import com.priveno.sys.HciCloudSysHelper;
import com.solnora.ime.zangwen.OpenWnnZHCN;
import com.velvalia.hcicloudsdk.api.hwr.HciCloudHwr;
import com.velvalia.hcicloudsdk.common.InitParam;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.hwr.HwrRecogResult;
import com.velvalia.hcicloudsdk.common.hwr.HwrRecogResultItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that recognizes the strokes of the handwriting view. The input method hands it the
 * view (mView). A session opens on the first touch; when the pen stays up for the view's
 * mPenTime, the strokes are recognized on the main thread and the candidates are shown.
 */
public class HwrActivity {
	private static final String TAG = "HwrActivity";
	private static HwrActivity hwr = null;

	public HwrHandwriteView mView = null;
	/**
	 * The open session, or null when none is open.
	 */
	public Session mnSessionId = null;

	private boolean mInitialized = false;
	private String mSessionConfig = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mRecognizer = new Runnable() {
		@Override
		public void run() {
			recognize();
		}
	};

	public static HwrActivity getInstance() {
		if (hwr == null) {
			hwr = new HwrActivity();
		}
		return hwr;
	}

	/**
	 * Inits the system and the HWR engine, once, with the account's HWR capability.
	 */
	private boolean init(Context ctx) {
		if (!mInitialized) {
			AccountInfo accountInfo = AccountInfo.getInstance();
			accountInfo.loadAccountInfo(ctx);
			int errCode = HciCloudSysHelper.getInstance().init(ctx);
			if (errCode == 0) {
				InitParam initParam = new InitParam();
				initParam.addParam("initCapKeys", accountInfo.getCapKeyhwr());
				errCode = HciCloudHwr.hciHwrInit(initParam.getStringConfig());
			}
			mInitialized = errCode == 0 || errCode == HciCloudHwr.HCI_ERR_HWR_ALREADY_INIT;
			mSessionConfig = "capKey=" + accountInfo.getCapKeyhwr();
			if (!mInitialized) {
				Log.e(TAG, "hwr init error " + errCode);
			}
		}
		return mInitialized;
	}

	public void startSession() {
		if (!init(mView.getContext())) {
			return;
		}
		Session session = new Session();
		int errCode = HciCloudHwr.hciHwrSessionStart(mSessionConfig, session);
		if (errCode == 0) {
			mnSessionId = session;
		} else {
			Log.e(TAG, "hwr session start error " + errCode);
		}
	}

	/**
	 * Called at each pen-up: recognition runs once the pen has stayed up for mPenTime ms.
	 */
	public void startUpTimer() {
		stopUpTimer();
		mView.timer = new Timer();
		mView.timerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(mRecognizer);
			}
		};
		mView.timer.schedule(mView.timerTask, mView.mPenTime);
	}

	/**
	 * Called when the pen touches down again: the pending recognition is dropped.
	 */
	public void stopUpTimer() {
		if (mView.timer != null) {
			mView.timer.cancel();
			mView.timer = null;
		}
		mView.timerTask = null;
		mHandler.removeCallbacks(mRecognizer);
	}

	private void recognize() {
		stopUpTimer();
		if (mnSessionId == null) {
			return;
		}
		short[] strokes = mView.getStroke();
		HwrRecogResult result = new HwrRecogResult();
		int errCode = HciCloudHwr.hciHwrRecog(mnSessionId, strokes, mSessionConfig, result);
		HciCloudHwr.hciHwrSessionStop(mnSessionId);
		mnSessionId = null;
		mView.clear();

		if (errCode != 0) {
			Log.e(TAG, "hwr recog error " + errCode);
			return;
		}
		ArrayList<String> candidates = new ArrayList<String>();
		for (HwrRecogResultItem item : result.getResultItemList()) {
			candidates.add(item.getResult());
		}
		OpenWnnZHCN.getInstance().mCandidatesViewManager.displayCandidates(candidates);
	}
}
