package com.velvalia.hcicloudui.recorder;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 reloads the logo and the ad lines of its view.
 */
final class AsrLogoHandler extends Handler {
	private final AsrLogoView view;

	AsrLogoHandler(AsrLogoView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			view.loadLogo();
		}
	}
}
