/*
 * Shows a borderless dialog that hosts the speech recorder view inside a logo view and passes
 * show, dismiss and destroy on to it. The constructor sizes the window from the screen metrics.
 * show(capkey, jsonGrammar) then sets parameters, initializes the view and starts recognition.
 * destroy() hides the dialog and tears down both views.
 */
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

	private AsrLogoView logoView;
	private AsrRecorderView recorderView;

	public JTAsrRecorderDialog(Context context,
			String appKey, JTAsrListener listener) {
		super(context, true, (DialogInterface.OnCancelListener) null);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fully transparent background leaves only what logoView draws visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

		this.recorderView = new AsrRecorderView(context.getApplicationContext(),
				this);
		this.recorderView.setListener(listener);

		logoView = new AsrLogoView(this.getContext());
		logoView.addChild(this.recorderView);
		super.setContentView(logoView);
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

		int screenWidth = dm.widthPixels;

		int dpi = dm.densityDpi;

		// In landscape heightPixels is the shorter side, so the width always follows the portrait
		// width.
		final int windowWidth = getContext()
				.getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? dm.heightPixels
				: screenWidth;

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// Four fifths of that width; for example, 1080 px gives 864 px.
		lp.width = windowWidth * 4 / 5;
		// densityDpi / 160 is the density factor, so the height is 235 dp; at 480 dpi that is 705
		// px.
		lp.height = dpi * 235 / 160;

		window.setAttributes(lp);
		this.recorderView.setAppKey(appKey);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void destroy() {
		if (isShowing()) {
			// super.dismiss() bypasses the override, so recorderView.dismiss() is not called before
			// recorderView.destroy().
			super.dismiss();
		}
		this.recorderView.destroy();
		this.logoView.cancelRefresh();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The window is hidden first, and then the recorder view is told to dismiss.
		this.recorderView.dismiss();
	}

	public void show(String capkey, String jsonGrammar) {
		super.show();

		// Parameters are applied only if the dialog actually became visible, and they must be set
		// before init().
		if (isShowing()) {
			this.recorderView.setCallParams(capkey);
			this.recorderView.setSessionParams(jsonGrammar);

			this.recorderView.init();
			this.recorderView.startRecognition();
		}
	}

	public interface JTAsrListener {
		public void onResult(ArrayList<String> results);

		public void onError(int errorCode, String errorInfo);

		public void onProcess(ArrayList<String> results);
	}
}
