/*
 * Popup that shows a horizontal, scrollable row of image buttons, one for each entry in mTypes,
 * labelled with bitmaps from UyghurTools. Tapping a button acts on the running OpenWnnZHCN
 * instance through select, then dismisses the popup. Depending on the button, select changes the
 * Uyghur keyboard layout, calls setChineseKeyboard(false), or opens UyghurMainWindow.
 */
package com.priveno;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnora.ime.zangwen.OpenWnn;
import com.solnora.ime.zangwen.OpenWnnZHCN;

import java.util.EnumMap;

// 维语键盘工具选择弹出窗口
public class UyghurToolPopup extends android.widget.PopupWindow {
	private HorizontalScrollView mScrollView;
	/**
	 * Sets which buttons appear and in what order; Uyghur45 is not listed, so it gets no button.
	 */
	UyghurTools.SubType mTypes[] = {
			UyghurTools.SubType.Uyghur27,
			UyghurTools.SubType.Uyghur34,
			UyghurTools.SubType.Pinyin,
			UyghurTools.SubType.KeyboardAdjust
	};
	/**
	 * Static, so every popup instance shares this map; each construction replaces its entries with
	 * the new instance's views.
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
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xFFECF1F9));
		// Together with the background drawable, this lets touches outside the popup reach it, so
		// tapping elsewhere can close it.
		setOutsideTouchable(true);
		LinearLayout mini = new LinearLayout(OpenWnn.getAppContext());
		mini.setGravity(Gravity.FILL);
		mScrollView.addView(mini);

		for (UyghurTools.SubType t : mTypes) {
			ImageView btnView = new ImageView(OpenWnn.getAppContext());
			btnView.setImageBitmap(UyghurTools.getBmp(t));
			final UyghurTools.SubType type = t;
			btnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(type);
				}
			});
			mBtnMap.put(t, btnView);
			mini.addView(btnView);
		}
	}

	private void select(UyghurTools.SubType type) {
		OpenWnnZHCN ime = OpenWnnZHCN.getInstance();
		switch (type) {
		case Uyghur27:
			ime.mInputView.SetKeyboardType(UyghurKeyboardView.UYGHUR_27);
			break;
		case Uyghur34:
			ime.mInputView.SetKeyboardType(UyghurKeyboardView.UYGHUR_34);
			break;
		case Pinyin:
			ime.setChineseKeyboard(false);
			break;
		case KeyboardAdjust:
			Intent intent = new Intent(ime, UyghurMainWindow.class);
			// NEW_TASK is needed because the activity is started from the input method service
			// rather than from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ime.startActivity(intent);
			break;
		default:
			break;
		}
		// Runs after every choice, including unmatched types, so the popup always closes after a
		// tap.
		dismiss();
	}
}
