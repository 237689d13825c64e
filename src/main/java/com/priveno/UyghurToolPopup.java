package com.priveno;

import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnora.ime.zangwen.OpenWnn;

import java.util.EnumMap;

// 维语键盘工具选择弹出窗口
public class UyghurToolPopup extends android.widget.PopupWindow {
	private HorizontalScrollView mScrollView;
	/**
	 * Holds four of the five SubTypes; Uyghur45 is left out. Buttons are added in this order.
	 */
	UyghurTools.SubType mTypes[] = {
			UyghurTools.SubType.Uyghur27,
			UyghurTools.SubType.Uyghur34,
			UyghurTools.SubType.Pinyin,
			UyghurTools.SubType.KeyboardAdjust
	};
	/**
	 * The map is static, so each new popup replaces the ImageView stored for every type.
	 */
	private static EnumMap<UyghurTools.SubType, ImageView> mBtnMap =
		new EnumMap<UyghurTools.SubType, ImageView>(UyghurTools.SubType.class);

	public UyghurToolPopup() {
		super(OpenWnn.getAppContext());
		
		init();
	}

	private void init() {	
		mScrollView = new HorizontalScrollView(OpenWnn.getAppContext());
		setContentView(mScrollView); 
		LinearLayout mini = new LinearLayout(OpenWnn.getAppContext());
		mini.setGravity(Gravity.FILL);
		mScrollView.addView(mini);

		for (UyghurTools.SubType t : mTypes) {
			ImageView btnView = new ImageView(OpenWnn.getAppContext());
			btnView.setImageBitmap(UyghurTools.getBmp(t));
			mBtnMap.put(t, btnView);
			mini.addView(btnView);
		}
	}
}
