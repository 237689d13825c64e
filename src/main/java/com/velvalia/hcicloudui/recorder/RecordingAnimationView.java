/*
 * Draws the microphone animation: a centered tray, then in mode 0 either a volume frame or a
 * randomly alternating wave frame, and in modes 1 and 2 a loading image rotated around the center
 * beneath the first microphone frame. Timing runs through animationHandler messages. What 1
 * redraws a wave every 100 ms, what 2 steps the rotation every 100 ms while animating, what 3 from
 * setLevel marks voice as present, and what 0 ticks every 200 ms to clear that mark. onSizeChanged
 * computes every drawing position used by onDraw.
 */
package com.velvalia.hcicloudui.recorder;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * ASR 识别动画
 * 
 */
final class RecordingAnimationView extends ImageView {
	private int viewWidth;
	private int viewHeight;

	private static String TAG = "AnimationView";

	private Bitmap loadingBitmap;

	private int frameIndex;
	private int frameCount;

	private boolean animating;

	private int loadingX;
	private int loadingY;

	private Bitmap micTrayBitmap;

	private int trayX;
	private int trayY;

	private Bitmap[] waveFrames;
	private int waveIndex = 0;
	private Random random;

	private Bitmap[] recordingFrames;

	private int frameX;
	private int frameY;

	private int idleTicks;

	private boolean recordingActive = false;

	private int micLevel;

	/**
	 * 模式为0 表示 录音时的样式 <br>
	 * 模式为1 表示 识别中的样式<br>
	 * 模式为2 表示 初始化中的样式
	 */
	private int mode = 2;

	/**
	 * 设置状态
	 * 
	 * @param mode
	 *            模式
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * 设置录音声音的大小的级别
	 * 
	 * @param level
	 *            级别
	 */
	public void setLevel(int level) {
		// Levels of 1 or below are ignored and keep the previous micLevel; higher ones are capped
		// at 7, e.g. level 10 selects recordingFrames[7], loaded from recording8.png.
		if (level > 1) {
			animationHandler.sendEmptyMessage(3);
			if (level > 7) {
				micLevel = 7;
			} else if (level < 0) {
				micLevel = 0;
			} else {
				micLevel = level;
			}
		}
	}

	public RecordingAnimationView(Context context) {
		super(context);
		waveFrames = new Bitmap[2];
		recordingFrames = new Bitmap[8];
		random = new Random();

		loadBitmaps(context);
	}

	private void loadBitmaps(Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Loading and tray images are scaled from 320 dpi to the device density (half size at 160
		// dpi); the wave and recording frames below are decoded at their asset size. An
		// IOException stops loading at that point.
		options.inDensity = 320;
		options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;

		try {
			AssetManager am = context.getAssets();
			// 加载loading
			InputStream ins = am
					.open("velvalia_cloud_sdk_skin_asr/loading.png");
			loadingBitmap = BitmapFactory.decodeStream(ins, null, options);
			ins.close();

			// 加载micTray
			ins = am.open("velvalia_cloud_sdk_skin_asr/micphone_tray.png");
			micTrayBitmap = BitmapFactory.decodeStream(ins, null, options);
			ins.close();

			// 加载水波图
			for (int i = 1; i < 3; i++) {
				ins = am.open("velvalia_cloud_sdk_skin_asr/wave" + i + ".png");
				waveFrames[i - 1] = BitmapFactory.decodeStream(ins);
				ins.close();
			}

			// 加载录音图
			for (int i = 0; i < 8; i++) {
				ins = am.open("velvalia_cloud_sdk_skin_asr/recording"
						+ (i + 1) + ".png");
				recordingFrames[i] = BitmapFactory.decodeStream(ins);
				ins.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private AnimationHandler animationHandler = new AnimationHandler(this);

	private final class AnimationHandler extends Handler {
		private RecordingAnimationView view;
		private RecordingAnimationView owner;

		public AnimationHandler(RecordingAnimationView trackView) {
			// view is always the enclosing instance and owner the argument; the only construction
			// passes this, so both name the same view.
			this.view = RecordingAnimationView.this;
			this.owner = trackView;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Without a new what 3, the third tick, about 600 ms after the last loud level,
				// clears recordingActive so onDraw falls back to waves; the tick keeps
				// rescheduling itself either way.
				view.idleTicks++;
				if (view.idleTicks == 3) {
					view.idleTicks = 0;
					view.recordingActive = false;
				}
				owner.animationHandler.sendEmptyMessageDelayed(0, 200);
				break;
			case 1:
				owner.pickWaveFrame();
				break;
			case 2:
				if (owner.animating) {
					owner.frameIndex++;
					// frameIndex cycles 0..12, so the angle in onDraw steps 30 degrees from 0 to
					// 360 each 100 ms; a turn takes 1.3 s, with 360 and 0 drawn back to back.
					if (owner.frameIndex > owner.frameCount) {
						owner.frameIndex = 0;
					}
					owner.invalidate();

					owner.animationHandler.sendEmptyMessageDelayed(2, 100);
				}
				break;
			case 3:
				// Dropping the pending tick restarts the 600 ms countdown from this level.
				removeMessages(0);
				view.recordingActive = true;
				view.idleTicks = 0;
				owner.animationHandler.sendEmptyMessageDelayed(0, 200);
				view.invalidate();
				break;
			default:
				super.handleMessage(msg);
			}
		}

	}

	/**
	 * 开始水波动画
	 */
	public void startWaves() {
		pickWaveFrame();
	}

	/**
	 * 停止动画
	 */
	public void stopAnimation() {
		animationHandler.removeMessages(0);
		animationHandler.removeMessages(2);
		animationHandler.removeMessages(3);
		animationHandler.removeMessages(1);
		this.recordingActive = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize;
		int heightSize;

		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		// Both branches of each test take the spec size, so the view measures exactly what its
		// parent passes; showAnimation gives it a fixed 100 dp square.
		if ((modeWidth == MeasureSpec.EXACTLY)
				|| (modeWidth == MeasureSpec.AT_MOST)) {
			widthSize = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			widthSize = MeasureSpec.getSize(widthMeasureSpec);
		}

		if ((modeHeight == MeasureSpec.EXACTLY)
				|| (modeHeight == MeasureSpec.AT_MOST)) {
			heightSize = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			heightSize = MeasureSpec.getSize(heightMeasureSpec);
		}

		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int cx = (int) (viewWidth / 2D + 0.5D);
		int cy = (int) (viewHeight / 2D + 0.5D);
		int angle = frameIndex * 30;

		canvas.drawBitmap(micTrayBitmap, trayX, trayY, null);
		if (mode == 0) {
			if (recordingActive) {
				canvas.drawBitmap(recordingFrames[micLevel], frameX, frameY,
						null);
			} else {
				canvas.drawBitmap(waveFrames[waveIndex], frameX, frameY, null);
			}
		} else if ((mode == 1) || (mode == 2)) {
			// Save and restore confine the rotation to the loading image, so the microphone frame
			// drawn after it stays upright.
			canvas.save();

			canvas.rotate(angle, cx, cy);

			canvas.drawBitmap(loadingBitmap, loadingX, loadingY, null);

			canvas.restore();
			canvas.drawBitmap(recordingFrames[0], frameX, frameY, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;

		double cx = w / 2.0D;
		double cy = h / 2.0D;

		// Each bitmap is centered with rounding: for w 200 and a 121 px wide tray, trayX =
		// (int)(100 - 60.5 + 0.5) = 40.
		trayX = (int) (cx - micTrayBitmap.getWidth() / 2.0D + 0.5D);
		trayY = (int) (cy - micTrayBitmap.getHeight() / 2.0D + 0.5D);

		this.loadingX = (int) (cx - loadingBitmap.getWidth() / 2.0D + 0.5D);
		this.loadingY = (int) (cy - loadingBitmap.getHeight() / 2.0D + 0.5D);

		CloudLog.i(TAG, "size1 : w " + (int) (cx - loadingBitmap.getWidth() / 2.0D)
				+ " h " + (int) (cy - loadingBitmap.getHeight() / 2.0D));
		CloudLog.i(TAG, "size1~~~ : w " + trayX + " h " + trayY);

		frameX = (int) (cx - recordingFrames[0].getWidth() / 2.0D + 0.5D);
		frameY = (int) (cy - recordingFrames[0].getHeight() / 2.0D + 0.5D);

		CloudLog.i(TAG, "size2 : w " + (int) (cx - recordingFrames[0].getWidth() / 2.0D)
				+ " h " + (int) (cy - recordingFrames[0].getHeight() / 2.0D));
		CloudLog.i(TAG, "size2~~~ : w " + frameX + " h " + frameY);
	}

	/**
	 * 开始旋转动画
	 */
	public void startRecording() {
		frameCount = 12;
		animating = true;
		frameIndex = 0;

		// Removing a pending what 2 first keeps a single rotation chain when this is called again.
		animationHandler.removeMessages(2);
		animationHandler.sendEmptyMessageDelayed(2, 100);
	}

	/**
	 * 停止旋转动画
	 */
	public void stopRecording() {
		if (animating) {
			animating = false;
			animationHandler.removeMessages(2);
			invalidate();
		}
	}

	/**
	 * 随机选择一张水波图并刷新
	 */
	private void pickWaveFrame() {
		// Picks wave 0 or 1 and reschedules itself through what 1, so once started the waves keep
		// changing until stopAnimation removes the message.
		waveIndex = random.nextInt(2);
		invalidate();

		animationHandler.sendEmptyMessageDelayed(1, 100);
	}

}
