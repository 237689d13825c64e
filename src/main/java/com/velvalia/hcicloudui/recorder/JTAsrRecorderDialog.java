package com.velvalia.hcicloudui.recorder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

public class JTAsrRecorderDialog extends Dialog {

	private AsrLogoView view;
	private AsrRecorderView controller;

	public JTAsrRecorderDialog(Context context,
			String appKey, JTAsrListener listener) {
		// Cancelable, with no cancel listener attached.
		super(context, true, (DialogInterface.OnCancelListener) null);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fully transparent background, so only the content view is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

		this.controller = new AsrRecorderView(context.getApplicationContext(),
				JTAsrRecorderDialog.this);
		this.controller.setListener(listener);

		view = new AsrLogoView(this.getContext());
		view.addChild(this.controller);
		super.setContentView(view);
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

		int screenWidth = dm.widthPixels;

		int dpi = dm.densityDpi;

		// In landscape the height is used, so the width follows the portrait width. Example: 1080
		// px gives lp.width 864.
		final int windowWidth = getContext()
				.getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? dm.heightPixels
				: screenWidth;

		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		mWindow.setGravity(Gravity.CENTER);
		lp.width = windowWidth * 4 / 5;
		// Converts 235 dp to pixels: 480 dpi gives 705 px.
		lp.height = dpi * 235 / 160;

		mWindow.setAttributes(lp);
		this.controller.setAppKey(appKey);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void destroy() {
		if (isShowing()) {
			// super.dismiss() bypasses the override, so controller.dismiss() is not called before
			// controller.destroy().
			super.dismiss();
		}
		this.controller.destroy();
		this.view.cancelRefresh();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		this.controller.dismiss();
	}

	public void show(String capkey, String jsonGrammar) {
		super.show();

		// Parameters are applied only if the dialog actually became visible, and they must be set
		// before init().
		if (isShowing()) {
			this.controller.setCallParams(capkey);
			this.controller.setSessionParams(jsonGrammar);

			this.controller.init();
			this.controller.startRecognition();
		}
	}

	public static abstract interface JTAsrListener {
		public abstract void onResult(ArrayList<String> arg1);

		public abstract void onError(int arg1, String arg2);

		public abstract void onProcess(ArrayList<String> arg1);
	}
}
