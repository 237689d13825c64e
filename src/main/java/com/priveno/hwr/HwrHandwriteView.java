/*
 * Captures handwriting on screen, draws each stroke as a smoothed path and records its points into
 * a short buffer of x,y pairs, where (-1, 0) closes a stroke and (-1, -1) closes the whole
 * writing. A touch-down stops the HwrActivity timer and starts a recognition session if none is
 * open. A touch-up closes the stroke, restarts that timer, stores the path with its bounds and
 * fades the recent strokes. getStroke or getCurStroke hand the recorded pairs to callers and
 * rewind the buffer. loadFile and writeFile use the same pairs as "x,y" text lines, and pen
 * settings come from a shared preference string.
 */
package com.priveno.hwr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solnora.ime.zangwen.OpenWnnEvent;
import com.solnora.ime.zangwen.OpenWnnZHCN;
import com.priveno.util.SharePreferencesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HwrHandwriteView extends View {
	private static final String TAG = "HwrHandwriteView";
	public int mScriptColor;
	public int mScriptWidth;
	public int mBackgroundColor;
	public Timer timer;
	public TimerTask timerTask;
	public long startTime = 0;

	public int mPenTime;

	private Paint mPaint = new Paint();

	private static final int MAX_POINT = 2048;

	/**
	 * Holds MAX_POINT pairs in MAX_POINT * 2 shorts; mCurIndex counts shorts, not pairs.
	 */
	private short[] mPoints = null;
	private int mCurX;
	private int mCurY;
	private int mPrevX;
	private int mPrevY;

	private int mCurIndex;
	/**
	 * Set by getStroke; while true, touches are ignored until clear() or initView resets it.
	 */
	private boolean mEnd;

	// alpha masks applied to the most recent strokes, newest first
	private final int[] mFadeColor = { 0xffffffff, 0xeeffffff, 0xccffffff,
			0xbbffffff, 0x99ffffff, 0x66ffffff, 0x44ffffff, 0x22ffffff,
			0x11ffffff, 0x05ffffff, 0x00ffffff };

	private Path mPath = new Path();
	private Rect mRect = new Rect();
	private Rect mRectInDrawMethod = new Rect();
	RectF mRectF = new RectF();
	private int startflag = 0;
	private List<PathInfo> mPathInfo = new ArrayList<PathInfo>();
	private Map<String, String> mPointMap = new HashMap<String, String>();

	private class PathInfo {
		Path path;
		Rect rect;
		int color;

		public PathInfo(Path path, Rect rect) {
			this.path = path;
			this.rect = new Rect(rect);
			this.color = mScriptColor;
		}
	}

	public HwrHandwriteView(Context context) {
		super(context);

		initView();
	}

	public HwrHandwriteView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public HwrHandwriteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}

	// set default pen properties: color, width, time
	public void setPen() {
		mScriptColor = Color.RED;
		mScriptWidth = 12;
		mPenTime = 300;

		String strConfig = SharePreferencesUtil.readString(getContext(),
				"hwr_recog_config");
		mBackgroundColor = 0xffd0eff9;
		Log.i("HwrHandwriteView", "strConfig:" + strConfig);
		if (strConfig != null) {
			// Each key is skipped with its next character too (4 + 1 = 5), so "penw=8,pent=500"
			// yields width 8 and time 500. A value that fails to parse keeps the default set
			// above.
			int nStart = strConfig.indexOf("penc");
			if (nStart != -1) {
				nStart += 5;
				int nEnd = strConfig.indexOf(",", nStart);
				String str;
				if (nEnd != -1)
					str = strConfig.substring(nStart, nEnd);
				else
					str = strConfig.substring(nStart);
				Log.i("HwrHandwriteView", "strConfig penc:" + str);
				try {
					mScriptColor = Integer.parseInt(str);
				} catch (Exception e) {
				}
			}
			nStart = strConfig.indexOf("penw");
			if (nStart != -1) {
				nStart += 5;
				int nEnd = strConfig.indexOf(",", nStart);
				String str;
				if (nEnd != -1)
					str = strConfig.substring(nStart, nEnd);
				else
					str = strConfig.substring(nStart);
				Log.i("HwrHandwriteView", "strConfig penw:" + str);
				try {
					mScriptWidth = Integer.parseInt(str);
				} catch (Exception e) {
				}
			}
			nStart = strConfig.indexOf("pent");
			if (nStart != -1) {
				nStart += 5;
				int nEnd = strConfig.indexOf(",", nStart);
				String str;
				if (nEnd != -1)
					str = strConfig.substring(nStart, nEnd);
				else
					str = strConfig.substring(nStart);
				Log.i("HwrHandwriteView", "strConfig pent:" + str);
				try {
					mPenTime = Integer.parseInt(str);
				} catch (Exception e) {
				}
			}
		}
	}

	public void clear() {
		mPath.reset();
		mPathInfo.clear();
		mRect.setEmpty();
		invalidate();

		resetStroke();

		mEnd = false;
	}

	private void initView() {
		Log.i(TAG, "HwrHandwriteView initView");
		setPen();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		// Width and color are read here after setPen, so preference values take effect.
		mPaint.setStrokeWidth(mScriptWidth);
		mPaint.setColor(mScriptColor);

		mPoints = new short[MAX_POINT * 2];
		mCurIndex = 0;
		this.clear();

	}

	private boolean addStroke(short x, short y) {
		startTime = -1;
		// Callers assign mCurX/mCurY just before calling, so points left of or above the view are
		// not recorded.
		if (mCurX < 0 || mCurY < 0) {
			return false;
		}

		// mCurIndex / 2 is the pair count. Points fill pairs 0..2045, and at 2046 the (-1, 0)
		// marker fills pair 2046. After that, points are dropped and false is returned.
		if (mCurIndex / 2 < (MAX_POINT - 2)) {
			mPoints[mCurIndex] = x;
			++mCurIndex;
			mPoints[mCurIndex] = y;
			++mCurIndex;
		} else if (mCurIndex / 2 == (MAX_POINT - 2)) {
			// buffer full: close the stroke with an end marker
			mPoints[mCurIndex] = -1;
			++mCurIndex;
			mPoints[mCurIndex] = 0;
			++mCurIndex;
		} else
			return false;

		return true;
	}

	public void addLastStrokePoint() {
		if (mCurIndex < 2) {
			return;
		}

		// Appends (-1, -1) only when the last pair is not already (-1, -1), so repeated calls add
		// one end marker.
		if (mPoints[mCurIndex - 1] != -1 || mPoints[mCurIndex - 2] != -1) {
			mPoints[mCurIndex] = -1;
			++mCurIndex;
			mPoints[mCurIndex] = -1;
			++mCurIndex;
		}
	}

	private void addStrokeEnd() {
		// A full buffer has closed its stroke already; the last pair stays for the (-1, -1) end.
		if (mCurIndex / 2 < MAX_POINT - 1) {
			mPoints[mCurIndex] = -1;
			++mCurIndex;
			mPoints[mCurIndex] = 0;
			++mCurIndex;
		}
		Log.i(TAG, "addStrokeEnd mCurIndex:" + mCurIndex);
		// Pairs with stopUpTimer on the next touch-down, so the timer runs only between strokes.
		HwrActivity.getInstance().startUpTimer();
	}

	private void resetStroke() {
		mPoints = new short[MAX_POINT * 2];
		mCurIndex = 0;
		Log.i(TAG, "resetStroke mCurIndex:" + mCurIndex);
		startTime = -1;
	}

	public int getCurrIndex() {
		return mCurIndex;
	}

	public short[] getStroke() {
		short[] pt = null;

		// Set even when nothing is recorded, so the view stops taking input after any call.
		mEnd = true;
		if (mCurIndex <= 0) {
			return null;
		}
		addLastStrokePoint();
		pt = new short[mCurIndex];
		System.arraycopy(mPoints, 0, pt, 0, mCurIndex);

		// The caller gets a copy of exactly mCurIndex shorts; rewinding lets new points overwrite
		// the old ones.
		mCurIndex = 0;
		return pt;
	}

	/**
	 * Unlike getStroke, this adds no (-1, -1) marker and leaves mEnd unchanged, so writing can
	 * continue.
	 */
	public short[] getCurStroke() {
		short[] pt = null;

		if (mCurIndex <= 0) {
			Log.i(TAG, "getCurStroke mCurIndex 0");
			return null;
		}

		pt = new short[mCurIndex];
		if (pt == null) {
			Log.i(TAG, "stroke:null");
		}
		System.arraycopy(mPoints, 0, pt, 0, mCurIndex);

		mCurIndex = 0;

		return pt;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mEnd == true) {
			return false;
		}
		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			HwrActivity.getInstance().stopUpTimer();
			mCurX = (int) event.getX();
			mCurY = (int) event.getY();
			mPrevX = mCurX;
			mPrevY = mCurY;

			mPath = new Path();
			mPath.moveTo(mCurX, mCurY);

			// Clears the candidate list and starts a session on the first touch of new writing.
			if (HwrActivity.getInstance().mnSessionId == null) {
				OpenWnnZHCN.getInstance().mCandidatesViewManager.mToolbarNoHide = true;
				OpenWnnZHCN
						.getInstance()
						.onEvent(
								new OpenWnnEvent(
										OpenWnnEvent.CLEAR_CANDIDATES));
				HwrActivity.getInstance().startSession();
			}
			this.addStroke((short) mCurX, (short) mCurY);
			return true;
		}

		// Also checked for move and up events, so a session is opened even when it was closed
		// after the touch-down.
		if (HwrActivity.getInstance().mnSessionId == null) {
			OpenWnnZHCN.getInstance().mCandidatesViewManager.mToolbarNoHide = true;
			OpenWnnZHCN
					.getInstance()
					.onEvent(
							new OpenWnnEvent(
									OpenWnnEvent.CLEAR_CANDIDATES));
			HwrActivity.getInstance().startSession();
		}

		// A single MotionEvent may batch several samples. Each one is drawn and recorded in order
		// so fast strokes keep their shape.
		int n = event.getHistorySize();

		for (int i = 0; i < n; i++) {
			int x = (int) event.getHistoricalX(i);
			int y = (int) event.getHistoricalY(i);

			drawPoint(mCurX, mCurY, x, y);
			mCurX = x;
			mCurY = y;
			this.addStroke((short) mCurX, (short) mCurY);
		}

		int x = (int) event.getX();
		int y = (int) event.getY();
		drawPoint(mCurX, mCurY, x, y);
		mCurX = x;
		mCurY = y;
		this.addStroke((short) mCurX, (short) mCurY);

		if (action == MotionEvent.ACTION_MOVE) {
			mPath.computeBounds(mRectF, true);
			// The bounds are padded by the pen width so the invalidated area covers the full
			// stroke thickness.
			mRect.set((int) mRectF.left - mScriptWidth,
					(int) mRectF.top - mScriptWidth,
					(int) mRectF.right + mScriptWidth,
					(int) mRectF.bottom + mScriptWidth);
		} else if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			addStrokeEnd();
			mPath.computeBounds(mRectF, true);
			mRect.set((int) mRectF.left - mScriptWidth,
					(int) mRectF.top - mScriptWidth,
					(int) mRectF.right + mScriptWidth,
					(int) mRectF.bottom + mScriptWidth);

			// PathInfo copies mRect and captures the current mScriptColor, so later changes to
			// either do not alter the stored stroke.
			PathInfo pathInfo = new PathInfo(mPath, mRect);
			mPathInfo.add(pathInfo);
			// fadePoints widens mRect to every faded stroke, so invalidate below repaints all of
			// them.
			fadePoints();

			mCurX = -1;
			mCurY = -0;
		}

		invalidate(mRect);
		return true;
	}

	private void drawPoint(int startX, int startY, int endX, int endY) {
		mPath.moveTo(mPrevX, mPrevY);
		// Smooths with a quadratic curve: the previous sample is the control point and the
		// midpoint to the new sample is the end. From (10,10) to (20,30) the curve ends at
		// (15,20), which becomes the start of the next segment.
		mPath.quadTo(startX, startY, (startX + endX) / 2, (startY + endY) / 2);
		mPrevX = (startX + endX) / 2;
		mPrevY = (startY + endY) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.getClipBounds(mRectInDrawMethod);
		mPaint.setStrokeWidth(mScriptWidth);

		for (int i = 0; i < mPathInfo.size(); i++) {
			PathInfo pathInfo = mPathInfo.get(i);

			if (Rect.intersects(mRectInDrawMethod, pathInfo.rect)) {
				mPaint.setColor(pathInfo.color);
			}

			canvas.drawPath(pathInfo.path, mPaint);
		}

		mPaint.setColor(mScriptColor);
		// The stroke being drawn is painted last, in the full pen color, on top of the stored
		// ones.
		canvas.drawPath(mPath, mPaint);
	}

	private void fadePoints() {
		int nSize = mPathInfo.size();
		int j = nSize - 1;
		// Touches at most the ten newest paths: i runs from nSize-1 down to nSize-10, while l runs
		// 0..9.
		int k = nSize - 10 < 0 ? 0 : nSize - 10;

		for (int i = j, l = 0; i >= k; i--, l++) {
			PathInfo pathInfo = mPathInfo.get(i);

			// OR-ing in full alpha, then AND-ing with the mask, sets the alpha to the mask's top
			// byte and keeps the RGB. Red 0xffff0000 at l = 2 becomes 0xccff0000. Since each call
			// restarts from full alpha, a path leaving the ten newest keeps alpha 0x05.
			pathInfo.color = ((pathInfo.color | 0xff000000) & mFadeColor[l]);
			mRect.union(pathInfo.rect);
		}
	}

	public boolean loadFile(String path) {
		// Resets pen, buffer, stored paths and mEnd, so loaded points start at index 0.
		this.initView();
		File f = new File(path);
		if (f.isDirectory()) {
			return false;
		} else {

			try {
				InputStream input = new FileInputStream(f);
				InputStreamReader inputStreamReader = null;
				inputStreamReader = new InputStreamReader(input, "utf-8");

				BufferedReader reader = new BufferedReader(inputStreamReader);

				String temp = reader.readLine();
				while (temp != null) {
					if (!temp.equalsIgnoreCase("")) {
						String[] sInfo = temp.split(",");

						// Blank lines and lines without exactly two comma-separated fields are
						// skipped. Each value is cast to short.
						if (sInfo.length == 2) {
							if (sInfo[0] == null || sInfo[1] == null)
								break;
							mPointMap.put(sInfo[0], sInfo[1]);
							mPoints[mCurIndex] = (short) Integer
									.parseInt(sInfo[0]);
							++mCurIndex;
							mPoints[mCurIndex] = (short) Integer
									.parseInt(sInfo[1]);
							++mCurIndex;
						}

					}
					temp = reader.readLine();
				}
				reader.close();
				this.drawFile();

			} catch (IOException e) {

				e.printStackTrace();
				return false;
			}
			return true;
		}
	}

	private void drawFile() {

		mCurX = mPoints[0];
		mCurY = mPoints[1];
		mPrevX = mCurX;
		mPrevY = mCurY;

		// Builds one path from all loaded strokes. It is not added to mPathInfo, so onDraw shows
		// it as the current stroke in the pen color.
		mPath = new Path();
		mPath.moveTo(mCurX, mCurY);
		int nSize = mCurIndex;
		for (int i = 0; i < nSize; i += 2) {

			// (-1, 0) ends a stroke: start a new one at the next point, if one was loaded
			if (mPoints[i] == -1 && mPoints[i + 1] == 0) {
				if (i + 2 >= nSize)
					break;
				mCurX = mPoints[i + 2];
				mCurY = mPoints[i + 3];
				mPrevX = mCurX;
				mPrevY = mCurY;

				mPath.moveTo(mCurX, mCurY);
				continue;
			}
			// (-1, -1) ends the whole writing
			if (mPoints[i] == -1 && mPoints[i + 1] == -1) {

				continue;
			}

			int x = mPoints[i];
			int y = mPoints[i + 1];

			drawPoint(mCurX, mCurY, x, y);
			mCurX = x;
			mCurY = y;
		}
	}

	public void writeFile(String path) {
		File dir = new File(path);
		try {

			if (dir.isDirectory()) {
				String filename = "";
				// The path is used as a name prefix, so "/sdcard/hwr/" gives "/sdcard/hwr/0.txt"
				// and so on. The first missing name from 0 to 99 is taken; if all exist, the name
				// stays at 99.txt.
				for (int i = 0; i < 100; i++) {
					filename = path + i + ".txt";
					File f = new File(filename);
					if (!f.exists()) {
						break;
					}
				}

				// getStroke appends the (-1, -1) end marker, rewinds the buffer and stops further
				// touch input.
				short[] pt = this.getStroke();
				String sX = "";
				String sY = "";
				int x = 0;
				int y = 0;
				int nSize = pt.length;
				// Opened only once there are strokes to write.
				FileWriter fw = new FileWriter(filename);
				for (int i = 0; i < nSize; i += 2) {
					x = pt[i];
					y = pt[i + 1];

					sX = Integer.toString(x);
					sY = Integer.toString(y);
					// Writes one pair per CRLF-terminated line, the format loadFile reads back.
					fw.write(sX + "," + sY);
					fw.write("\r\n");
				}

				fw.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
