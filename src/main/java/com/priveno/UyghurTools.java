/*
 * Defines the keyboard tool subtypes and builds a cached label bitmap for each from its string
 * resource.
 */
package com.priveno;

import android.graphics.Bitmap;

import com.solnora.ime.zangwen.OpenWnn;
import com.solnora.ime.zangwen.R;

import java.util.EnumMap;

// 维语键盘工具定义
public class UyghurTools {
	// 工具类型
	public static enum SubType {
		Uyghur27(0),
		Uyghur34(1),
		Uyghur45(2),
		Pinyin(3),
		KeyboardAdjust(4),
		;
		
		SubType(int ncode) {
			this.code = ncode;
		}
		
		public final int getCode() { return code; };
		
		private int code;
	};
	
	/**
	 * Indexed by SubType code, so the entries must stay in code order 0 to 4.
	 */
	private static int[] mStrIDs = {
		R.string.uyghurzw1_keyboard,
		R.string.uyghurzw2_keyboard,
		R.string.symbols_keyboard,
		R.string.pinyin_keyboard,
		R.string.keyboard_adjust
	}; 
	
	private static EnumMap<SubType, Bitmap> mBmpMap =
		new EnumMap<SubType, Bitmap>(SubType.class);
	
	public static Bitmap getBmp(SubType type) {
		Bitmap bmp = mBmpMap.get(type);
		if (bmp == null) {
			String str = OpenWnn.getAppContext().getString(mStrIDs[type.getCode()]);
			// The bitmap is 64 pixels high and 64 pixels wide per character, so a 5-character
			// label gives 320x64; it is built once and then reused from mBmpMap.
			bmp = UyghurKeyboardView.getStrBitmap(str, str.length() * 64, 64);
			mBmpMap.put(type, bmp);
		}
		return bmp;
	}
};
