/*
 * Shows a popup holding a scrolling row of tappable symbols; a tap commits its symbol to the input
 * method as an INPUT_CHAR event. The symbol set is static and shared by every panel. ChangeSymbols
 * picks the Chinese or the Tibetan array and rebuilds the row of the panel built last, so an open
 * panel follows a mode change.
 */
package com.priveno;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnora.ime.zangwen.OpenWnnEvent;
import com.solnora.ime.zangwen.OpenWnnZHCN;

// 标点符号面板: Chinese full-width marks in Chinese mode, Tibetan marks otherwise
public class UyghurToolPanel extends android.widget.PopupWindow {
	private static final String[] mChineseSymbols = {"，", "。", "？", "！", "、", "：", "；",
			"“", "”", "（", "）", "《", "》", "……"};
	private static final String[] mTibetanSymbols = {"\u0f0b", "\u0f0d", "\u0f0e", "\u0f04",
			"\u0f05", "\u0f11", "\u0f14", "\u0f08", "\u0f3c", "\u0f3d", "\u0f3a", "\u0f3b"};

	/**
	 * Tibetan until ChangeSymbols is first called; each new panel is filled from whatever set is
	 * current.
	 */
	private static String[] mSymbols = mTibetanSymbols;
	/**
	 * The panel last built, refilled when the mode changes while it exists.
	 */
	private static UyghurToolPanel mPanel = null;

	private final LinearLayout mRow;

	public UyghurToolPanel(Context ctx) {
		super(ctx);
		HorizontalScrollView scrollView = new HorizontalScrollView(ctx);
		mRow = new LinearLayout(ctx);
		scrollView.addView(mRow);
		setContentView(scrollView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xFFECF1F9));
		setOutsideTouchable(true);
		// Recorded before filling, so a later ChangeSymbols refills this panel rather than an
		// older one.
		mPanel = this;
		fill(ctx);
	}

	public static void ChangeSymbols(Context ctx, boolean chinese) {
		mSymbols = chinese ? mChineseSymbols : mTibetanSymbols;
		if (mPanel != null) {
			mPanel.fill(ctx);
		}
	}

	private void fill(Context ctx) {
		// Cleared first so a refill replaces the items instead of appending a second set.
		mRow.removeAllViews();
		for (final String symbol : mSymbols) {
			TextView item = new TextView(ctx);
			item.setText(symbol);
			item.setTextSize(26);
			item.setTextColor(0xFF000000);
			item.setPadding(24, 12, 24, 12);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A symbol of several chars, such as the Chinese ellipsis, commits all its
					// chars in one event.
					OpenWnnZHCN.getInstance().onEvent(
							new OpenWnnEvent(OpenWnnEvent.INPUT_CHAR, symbol.toCharArray()));
				}
			});
			mRow.addView(item);
		}
	}
}
