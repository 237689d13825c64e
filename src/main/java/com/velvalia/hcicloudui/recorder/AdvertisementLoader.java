/*
 * Supplies the logo bitmap and the two text lines shown in the recognition dialog. load first
 * takes the caller's defaults, then asks HciCloudSys for an advertisement of type adType. When
 * that answer is null, empty or "[]", it falls back to the copy cached in app-private storage
 * under the same name. It then parses the JSON, overwrites whichever parts are valid and, after a
 * full parse, writes the JSON back to that cache. The getters return whatever load left behind.
 */
package com.velvalia.hcicloudui.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.velvalia.hcicloudsdk.api.HciCloudSys;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdvertisementLoader {
	/**
	 * Set only after a full parse succeeds, so until then every load call resets logo and lines to
	 * the defaults passed in; afterwards a failed fetch keeps the last good advertisement.
	 */
	private boolean loaded = false;

	private Bitmap logo;

	private String line1;

	private String line2;

	private String adType = "asr";

	/**
	 * 加载广告图片和文字，首次加载时先使用传入的默认值
	 */
	public final void load(Bitmap defaultLogo, String defaultLine1,
			String defaultLine2, Context context) {
		Log.v("AdvertisementUtil", "loadAd");

		if (!loaded) {
			this.logo = defaultLogo;
			line1 = defaultLine1;
			line2 = defaultLine2;
		}
		String result = HciCloudSys.hciGetUiAdvertisementString(this.adType);
		
		if(result==null||result.equals("")||result.equals("[]")){
			result = loadCachedAd(adType, context);
		}

		if ((result != null) && (result.length() > 0)) {
			Log.v("AdvertisementUtil", "resultJson:" + result);
			try {
				JSONArray advertisementArray = new JSONArray(result);
				// Expected shape: an array whose first object holds content.stream and
				// content.message. Any missing key throws JSONException, which skips the rest; a
				// logo set before the throw stays, the cache is not written and loaded stays
				// false.
				JSONObject advertisement = advertisementArray.getJSONObject(0);
				JSONObject content = advertisement.getJSONObject("content");

				String logoStream = content.getString("stream");
				if (logoStream.length() > 0) {
					// 解码,并且将解码的字节数组生成图片
					byte[] bitmapArray = Utils.decode(logoStream);

					Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray,
							0, bitmapArray.length);
					if (bitmap != null) {
						logo = bitmap;
					}
				}

				JSONArray messageArray = content.getJSONArray("message");
				// Each line is taken only if it is at most 15 characters; a longer or absent entry
				// keeps the current text.
				if ((messageArray.length() > 0)
						&& (messageArray.getString(0).length() <= 15)) {
					line1 = messageArray.getString(0);
				}

				if ((messageArray.length() > 1)
						&& (messageArray.getString(1).length() <= 15)) {
					line2 = messageArray.getString(1);
				}

				// 缓存广告内容
				OutputStream fout = null;
				try {
					fout = context.openFileOutput(adType,
							Context.MODE_PRIVATE);
					byte[] bytes = result.getBytes();
					fout.write(bytes, 0, bytes.length);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if(fout!=null){
						try {
							fout.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				loaded = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public final Bitmap getLogo() {
		return logo;
	}

	public final String getLine1() {
		return line1;
	}

	public final String getLine2() {
		return line2;
	}
	
	
	private static String loadCachedAd(String adType, Context context){
		Log.v("AdvertisementUtil", "loadAdCache");
		InputStream fis = null;
		try {
			fis = context.openFileInput(adType);
			// The buffer is sized by available(), and the loop ends when read returns 0 on a full
			// buffer or -1 at end of file. A missing file yields null; an empty file yields an
			// empty string, which load ignores.
			byte[] buffer = new byte[fis.available()];
			int size, count = 0;
			while ((size = fis.read(buffer, count, buffer.length - count)) > 0) {
				count = count + size;
			}
			return new String(buffer);
		} catch (FileNotFoundException e) {
			// 没有缓存
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	
}
