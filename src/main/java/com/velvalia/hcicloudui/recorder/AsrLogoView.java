/*
 * Frame layout that paints the advertisement from AdvertisementLoader over its children: a logo
 * with the first text line, centered near the top, and the second line centered near the bottom.
 * The constructor loads the advertisement at once. dispatchDraw reads the loader's current values
 * on every draw, converting the dp fields below to pixels with Utils.dip2px.
 */
package com.velvalia.hcicloudui.recorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

final class AsrLogoView extends FrameLayout {
	/**
	 * Sizes below are in dp; logoPaddingX and logoPaddingY are the width and height of the box the
	 * logo bitmap is scaled into.
	 */
	private int logoPaddingX = 24;

	private int logoPaddingY = 24;

	private int topMargin = 15;

	private int bottomMargin = 60;

	private int gap = 0;

	private int baselineOffset = 1;

	private int textSize = 14;

	private int textColor = 0xff8e8a95;
	
	Handler refreshHandler = new AsrLogoHandler(this);

	private AdvertisementLoader adLoader;
	

	public AsrLogoView(Context context) {
		super(context);
		adLoader  =new AdvertisementLoader();
		loadLogo();
	}

	public final void addChild(View view) {
		addView(view);
	}

	public final void cancelRefresh(){
		if(refreshHandler!=null){
			refreshHandler.removeMessages(1);
		}
	}
	
	@Override
	protected final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		int height = getHeight();
		int width = getWidth();

		int logoPaddingXDip = Utils.dip2px(getContext(), logoPaddingX);
		int logoPaddingYDip = Utils.dip2px(getContext(), logoPaddingY);
		int textSizeDip = Utils.dip2px(getContext(), textSize);
		int topMarginDip = Utils.dip2px(getContext(), topMargin);
		int bottomMarginDip = Utils.dip2px(getContext(), bottomMargin);
		int gapDip = Utils.dip2px(getContext(), gap);
		int baselineOffsetDip = Utils.dip2px(getContext(), baselineOffset);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSizeDip);
		paint.setColor(textColor);
		int textWidth1 = (int)paint.measureText(adLoader.getLine1());
		int textWidth2 = (int)paint.measureText(adLoader.getLine2());
		
		// The top row is the logo box, then a space one text size wide, then the text, centered as
		// a whole. At density 1 with width 300 and textWidth1 100: left1 = (300-24-14-100-0)/2 =
		// 81, right1 = 105, the text starts at 119 and its baseline is 15+(24+14)/2-1 = 33.
		int left1 = (width - logoPaddingXDip - textSizeDip - textWidth1 - gapDip) / 2;
		int right1 = left1 + logoPaddingXDip;
		Rect logoSize = new Rect(0, 0, adLoader.getLogo().getWidth(), adLoader.getLogo().getHeight());
		Rect logoPos = new Rect(left1, topMarginDip, right1, topMarginDip
				+ logoPaddingYDip);

		canvas.drawBitmap(adLoader.getLogo(), logoSize, logoPos, null);

		int textBaseline = topMarginDip + (logoPaddingYDip + textSizeDip) / 2
				- baselineOffsetDip;
		canvas.drawText(adLoader.getLine1(), right1 + textSizeDip, textBaseline, paint);

		int left2 = (width - textWidth2 - gapDip) / 2;
		// The second line sits bottomMargin above the bottom edge, lowered by half the difference
		// between logo box and text size: at density 1 the baseline is height-60-5-1 = height-66.
		textBaseline = height - bottomMarginDip - (logoPaddingYDip - textSizeDip)
				/ 2 - baselineOffsetDip;
		canvas.drawText(adLoader.getLine2(), left2, textBaseline, paint);
	}

	final void loadLogo() {
		Context context = getContext();
		int logoID = Utils.getDrawableIdByName(context,
				"hcicloud_asr_logo_gray");
		Resources res = getResources();
		Bitmap logo = BitmapFactory.decodeResource(res, logoID);
		adLoader.load(logo, "星语科技 源自清华 服务全球", "语音识别技术由星语提供",getContext());
		invalidate();
	}
}
