/*
 * Body of the speech recognition dialog: it inflates its layout, swaps the center area between a
 * RecordingAnimationView (loading, recording, recognizing) and an error panel, and drives the left
 * button from a ViewState. The caller sets appKey, callParams and sessionParams, then calls init,
 * which builds or reconfigures an AsrRecorderController. startRecognition and dismiss then use
 * that controller. Controller callbacks are not applied to the views directly but turned into
 * Messages for AsrRecorderHandler, which is given this view. The right button dismisses the owning
 * dialog.
 */
package com.velvalia.hcicloudui.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalia.hcicloudsdk.common.utils.CloudAssert;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

final class AsrRecorderView extends RelativeLayout {
	AsrRecorderController controller = null;

	enum ViewState {
		INIT_SYS, INIT_RECORDER, START_RECORD, START_RECOGNIZE, NULL
	};

	private String appKey;
	private String callParams;
	private String sessionParams;

	/**
	 * Chosen by setButton together with the left button's text and enabled state, and read by the
	 * left button's click handler to pick the controller call.
	 */
	private ViewState viewState = ViewState.NULL;

	JTAsrRecorderDialog.JTAsrListener listener;

	/**
	 * 录音的动画
	 */
	RecordingAnimationView animationView;

	/**
	 * 识别界面的按钮
	 */
	private Button leftButton;

	/**
	 * 错误提示文字
	 */
	TextView errorText;

	ImageView errorIcon;

	JTAsrRecorderDialog dialog = null;

	private Handler handler = new AsrRecorderHandler(this);
	
	RelativeLayout centerContainer;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param dialog
	 *            dialog
	 */
	public AsrRecorderView(Context context, JTAsrRecorderDialog dialog) {
		super(context);
		this.dialog = dialog;
		removeAllViews();
		LayoutInflater.from(context).inflate(
				Utils.getLayoutIdByName(context, "view_hci_asr_recorder"),
				this);
		leftButton = (Button) findViewById(Utils.getIdIdByName(context,
				"id_btn_left"));

		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// INIT states call start again. START_RECORD records again. START_RECOGNIZE ends
				// the recording and recognizes it. Every NULL state is set with the button disabled.
				switch (viewState) {
				case INIT_SYS:
				case INIT_RECORDER:
					showLoadingView();
					controller.start();
					break;
				case START_RECORD:
					controller.stopRecord();
					break;
				case START_RECOGNIZE:
					controller.cancelRecognition();
					break;
				default:
					CloudAssert.assertTrue("NewAsrRecorderView",
							"left btn click in right operation", false);
				}
			}
		});

		Button rightButton = (Button) findViewById(Utils.getIdIdByName(context,
				"id_btn_right"));
		rightButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AsrRecorderView.this.dialog.dismiss();
			}	
		});
		
		centerContainer = (RelativeLayout) findViewById(Utils.getIdIdByName(context,
				"id_center_container"));
	}

	/**
	 * 显示错误界面
	 */
	final void showErrorView(String msg, String buttonText, ViewState state) {
		CloudLog.i("NewAsrRecorderView", "showErrorView() invoke");
		CloudLog.i("NewAsrRecorderView", "msg:" + msg);
		Context context = getContext();
		Log.i("NewAsrRecorderView", "error layout");
		// The animation view is stopped and dropped here, so the next showAnimation builds a fresh
		// one instead of only switching its mode.
		centerContainer.removeAllViews();
		if (animationView != null) {
			animationView.stopAnimation();
			animationView = null;
		}
		System.gc();

		int density = getContext().getResources().getDisplayMetrics().densityDpi;
		LinearLayout layout = new LinearLayout(context);

		// Sizes are dp scaled by densityDpi/160: at 320 dpi the icon is 120 px square with 16 px
		// margins, and the text margin is 10 px.
		int iconMargin = density * 8 / 160;
		int iconSize = density * 60 / 160;
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconParams.topMargin = iconMargin;
		iconParams.leftMargin = iconMargin;
		iconParams.rightMargin = iconMargin;
		errorIcon = new ImageView(context);
		errorIcon.setId(4);
		errorIcon.setBackgroundResource(Utils.getDrawableIdByName(context,
				"img_asr_recorder_error"));
		errorIcon.setScaleType(ImageView.ScaleType.CENTER);
		layout.addView(errorIcon, iconParams);

		int textMargin = density * 5 / 160;
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.rightMargin = textMargin;
		errorText = new TextView(context);
		errorText.setId(5);
		errorText.setGravity(Gravity.CENTER_VERTICAL);
		errorText.setTextColor(0xffa4a4a4);
		errorText.setTextSize(15.0F);
		layout.addView(errorText, textParams);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		centerContainer.addView(layout, layoutParams);

		// 文字较长时使用小字号
		if (msg.length() > 36) {
			errorText.setTextSize(12.0F);
		} else {
			errorText.setTextSize(15.0F);
		}
		errorText.setText("\n" + msg);
		setButton(buttonText, true, state);
	}

	/**
	 * 显示录音界面
	 */
	final void showRecordingView() {
		CloudLog.i("NewAsrRecorderView", "showRecordingView() invoke");
		Context context = getContext();
		CloudLog.i("NewAsrRecorderView", "layoutCenterRecording() invoke");
		showAnimation(context, 0);

		setButton("我说完了", true, ViewState.START_RECOGNIZE);
	}

	/**
	 * 显示识别中界面
	 */
	final void showRecogingView() {
		CloudLog.i("NewAsrRecorderView", "showRecogingView() invoke");
		Context context = getContext();
		CloudLog.i("NewAsrRecorderView", "layoutCenterRecoging() invoke");
		showAnimation(context, 1);

		setButton("正在识别", false, ViewState.NULL);
	}

	protected final void setListener(JTAsrRecorderDialog.JTAsrListener listener) {
		this.listener = listener;

	}

	protected final void setAppKey(String appKey) {
		this.appKey = appKey;

	}

	protected final void setCallParams(String callParams) {
		// "calltype=1," + params
		this.callParams = "calltype=1," + callParams;

	}

	protected final void setSessionParams(String sessionParams) {
		this.sessionParams = sessionParams;
	}

	/**
	 * 显示loading界面
	 */
	final void showLoadingView() {
		CloudLog.i("NewAsrRecorderView", "showLoadingView() invoke");
		Context context = getContext();
		CloudLog.i("NewAsrRecorderView", "layoutCenterRecoging() invoke");
		showAnimation(context, 2);

		setButton("初始化中", false, ViewState.NULL);
	}

	
	/**
	 * mode follows RecordingAnimationView: 0 recording, 1 recognizing, 2 loading. An existing
	 * animation view is reused with only its mode changed. Otherwise the center area is cleared
	 * and a centered 100 dp square view is added, e.g. 150 px at 240 dpi. Modes 1 and 2 restart
	 * the rotation from frame 0 by stopping before starting.
	 */
	final void showAnimation(Context context, int mode) {

		if (animationView == null) {
			
			centerContainer.removeAllViews();

			animationView = new RecordingAnimationView(context);
			animationView.setMode(mode);

			int density = context.getResources().getDisplayMetrics().densityDpi;

			int width = 100 * density / 160;
			int height = 100 * density / 160;

			LayoutParams layoutParams = new LayoutParams(width, height);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			centerContainer.addView(animationView, layoutParams);
		} else {
			animationView.setMode(mode);
		}

		animationView.startWaves();
		if ((mode == 2) || (mode == 1)) {
			animationView.stopRecording();
			animationView.startRecording();
		}
	}

	/**
	 * 设置识别对话框的按钮
	 * 
	 * @param text
	 *            按钮上文字
	 * @param visible
	 *            按钮是否可用
	 * @param viewState
	 *            识别对话框的状态
	 */
	final void setButton(String text, boolean visible, ViewState viewState) {
		// visible sets the button's enabled state, not its visibility; the new viewState decides
		// what the next click does.
		leftButton.setText(text);
		leftButton.setEnabled(visible);

		this.viewState = viewState;
	}

	/**
	 * 初始化录音控制主程序
	 */
	public synchronized void init() {
		CloudLog.i("NewAsrRecorderView", "init() start");
		// The loading view runs first, so the button is disabled with state NULL while the
		// controller is created or reconfigured; init itself does not start recording.
		showLoadingView();

		if (controller == null) {
			controller = new AsrRecorderController(null, appKey, callParams,
					new AsrRecorderController.AsrRecorderUIListener() {
						@Override
						public void onStateChanged(AsrRecorderController.AsrRecorderUIListener.RecorderState currentState) {
							// Each state becomes a message for handler: Init, Record and Recognize
							// send what 0 with arg1 0, 1 or 2. Process sends what 4 and Finish
							// what 3, both carrying controller.getRecogResult(), and Error sends
							// what 1. An unmatched state still sends the message with what and
							// arg1 left at 0.
							Message msg = new Message();

							switch (currentState) {
							case Init:
								msg.what = 0;
								msg.arg1 = 0;
								break;
							case Record:
								msg.what = 0;
								msg.arg1 = 1;
								break;
							case Recognize:
								msg.what = 0;
								msg.arg1 = 2;
								break;
							case Process:
								msg.what = 4;
								msg.obj = controller.getRecogResult();
								break;
							case Finish:
								msg.what = 3;
								msg.obj = controller.getRecogResult();
								break;
							case Error:
								msg.what = 1;
								break;
							default:
								CloudAssert.assertTrue("NewAsrRecorderView",
										"callback onStateChanged() currentState valid",
										false);
								break;
							}

							handler.sendMessage(msg);
						}

						@Override
						public void onRecord(byte[] buffer, int volume) {
							// Only the volume reaches the handler, as arg1 under what 2; the audio
							// buffer is not forwarded.
							Message msg = new Message();
							msg.what = 2;
							msg.arg1 = volume;
							handler.sendMessage(msg);

						}
					});

			controller.setGrammar(sessionParams);
		} else {
			// Later calls keep the existing controller and push the current appKey, callParams and
			// sessionParams into it instead.
			controller.setInitParam(appKey);
			controller.setRecogConfig(callParams);
			controller.setGrammar(sessionParams);
		}

		CloudLog.i("NewAsrRecorderView", "init() stop");
	}

	/**
	 * 启动识别
	 */
	public void startRecognition() {
		// Needs the controller from init; it makes the same start call as the left button in the
		// INIT states.
		controller.start();
	}

	/**
	 * 释放动画资源
	 */
	public void dismiss() {
		CloudLog.d("NewAsrRecorderView", "dismiss invoke!");
		// Requires init to have created the controller.
		controller.cancel();

		// As in showErrorView, the animation view is dropped so a later showAnimation builds a new
		// one.
		if (animationView != null) {
			animationView.stopAnimation();
			animationView = null;
		}

		System.gc();
	}

	/**
	 * 释放录音<br>
	 * 通过自定义线程的方法
	 */
	public void destroy() {
		CloudLog.d("NewAsrRecorderView", "destory invoke!");
		if (controller != null) {
			// Safe to call before init; with no controller it does nothing.
			controller.releaseRecorderComponent();
		}
	}

}
