/*
 * Builds the toolbar row of six image buttons, one per id in mIds, each labelled by the bitmap at
 * the same index, and forwards every click to the running input method's onToolbarClick. The
 * static SelectToolbarBitmap highlights one button by id on the toolbar the constructor recorded
 * last. That lets static callers reach it, and it does nothing before any toolbar exists.
 */
package com.priveno;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnora.ime.zangwen.OpenWnnZHCN;
import com.solnora.ime.zangwen.R;

// 工具栏: keyboards, number, hand_write, english, symbols, asr_mic
public class UyghurToolBar extends LinearLayout implements View.OnClickListener {
	/**
	 * Defaults seeded into the settings table by UyghurDbOpenHelper.onCreate.
	 */
	public static int defUyghurIMIndex = 0;
	public static int defChineseIMIndex = 0;
	public static int numberKeyboardIndex = 1;
	public static int keySound = 0;
	public static int keyVibration = 0;

	private static final int mNormalColor = 0xFFD5E3E9;
	private static final int mSelectedColor = 0xFF789EC7;

	/**
	 * Order matters: the constructor pairs mIds[i] with bmps[i], and SelectToolbarBitmap walks
	 * this same list.
	 */
	private static final int[] mIds = {R.id.keyboards, R.id.number, R.id.hand_write,
			R.id.english, R.id.symbols, R.id.asr_mic};

	/**
	 * The toolbar on screen, so the static SelectToolbarBitmap can reach its buttons.
	 */
	private static UyghurToolBar mToolBar = null;

	public UyghurToolBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		Bitmap[] bmps = {UyghurTools.getBmp(UyghurTools.SubType.Uyghur27),
				UyghurKeyboardView.getNumberBitmap(), UyghurKeyboardView.getHandwriteBitmap(),
				UyghurKeyboardView.getEnglishBitmap(), UyghurKeyboardView.getSymbolBitmap(),
				UyghurKeyboardView.getStrBitmap(context.getString(R.string.voice_input_settings))};
		for (int i = 0; i < mIds.length; i++) {
			ImageView btn = new ImageView(context);
			btn.setId(mIds[i]);
			btn.setImageBitmap(bmps[i]);
			btn.setBackgroundColor(mNormalColor);
			btn.setOnClickListener(this);
			// Width 0 with weight 1 gives each of the six buttons an equal share of the row.
			addView(btn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		mToolBar = this;
	}

	@Override
	public void onClick(View v) {
		OpenWnnZHCN.getInstance().onToolbarClick(v);
	}

	/**
	 * Marks the button with this id as selected and the others as not.
	 */
	public static void SelectToolbarBitmap(int id) {
		if (mToolBar == null) {
			return;
		}
		for (int i : mIds) {
			View btn = mToolBar.findViewById(i);
			// An id not in mIds leaves every button unselected with the normal background.
			btn.setSelected(i == id);
			btn.setBackgroundColor(i == id ? mSelectedColor : mNormalColor);
		}
	}
}
