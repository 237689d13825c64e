/*
 * Robolectric tests of the AdvertisementLoader inside AsrLogoView, reached through reflection. One
 * caches an ad as JSON in the private file asr, then opens the voice dialog with the mic key. It
 * checks the loader's lines and logo, that the file is unchanged and that closing releases the
 * recorder. The other checks the defaults, then load with a broken cache.
 */
package com.velvalia.hcicloudui.recorder;

import static com.solnora.ime.zangwen.ImeHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.solnora.ime.zangwen.ImeHarness;
import com.solnora.ime.zangwen.R;
import com.velvalia.hcicloudsdk.AudioFeed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The logo and the two lines of the voice dialog, and the cached ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLogoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * MODE_PRIVATE replaces the whole file, so each call leaves only the given JSON, encoded as
     * UTF-8.
     */
    private void cache(String json) throws Exception {
        try (FileOutputStream out = context.openFileOutput("asr", Context.MODE_PRIVATE)) {
            out.write(json.getBytes("UTF-8"));
        }
    }

    /**
     * Depends on the private field name adLoader; renaming it makes getDeclaredField throw
     * NoSuchFieldException.
     */
    private static AdvertisementLoader loaderOf(AsrLogoView view) throws Exception {
        Field field = AsrLogoView.class.getDeclaredField("adLoader");
        field.setAccessible(true);
        return (AdvertisementLoader) field.get(view);
    }

    @Test
    public void voiceDialogShowsTheCachedAd() throws Exception {
        // A 5 by 3 image, so a width of 5 later tells the cached logo apart from the 48 wide
        // default.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String json = "[{\"content\":{\"stream\":\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
                + "\",\"message\":[\"藏文语音输入\",\"这一行广告文字超过了十五个字所以不会被显示\"]}}]";
        cache(json);
        AudioFeed.play(new byte[0]);
        ImeHarness ime = new ImeHarness();
        ime.tap(-100);
        JTAsrRecorderDialog dialog = (JTAsrRecorderDialog) ShadowDialog.getLatestDialog();
        // Four parents up from the left button must be the AsrLogoView; a layout change breaks
        // this cast.
        AsrLogoView logoView = (AsrLogoView) dialog.findViewById(R.id.id_btn_left).getParent().getParent().getParent().getParent();
        AdvertisementLoader loader = loaderOf(logoView);
        assertEquals("藏文语音输入", loader.getLine1());
        assertEquals("语音识别技术由星语提供", loader.getLine2());
        assertEquals(5, loader.getLogo().getWidth());
        // Sized to the written UTF-8 bytes, so one full read and the equality show the file was
        // not changed by loading.
        byte[] rewritten = new byte[json.getBytes("UTF-8").length];
        try (FileInputStream in = context.openFileInput("asr")) {
            assertEquals(rewritten.length, in.read(rewritten));
        }
        assertEquals(json, new String(rewritten, "UTF-8"));
        dialog.findViewById(R.id.id_btn_right).performClick();
        AsrRecorderView view = (AsrRecorderView) dialog.findViewById(R.id.id_btn_left).getParent().getParent().getParent();
        assertTrue(waitFor(() -> view.controller.recorder.getRecorderState() == 0));
    }

    @Test
    public void defaultsWithoutAdAndAfterBadCache() throws Exception {
        AdvertisementLoader loader = loaderOf(new AsrLogoView(context));
        assertEquals("星语科技 源自清华 服务全球", loader.getLine1());
        assertEquals("语音识别技术由星语提供", loader.getLine2());
        assertEquals(48, loader.getLogo().getWidth());

        cache("[{\"content\":");
        loader = new AdvertisementLoader();
        Bitmap logo = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        loader.load(logo, "one", "two", context);
        // load keeps the very Bitmap passed in, and the lines given, despite the broken cache.
        assertSame(logo, loader.getLogo());
        assertEquals("one", loader.getLine1());
        assertEquals("two", loader.getLine2());
        loader.load(null, "three", "four", context);
        // A null logo is replaced by another bitmap while the lines are still taken.
        assertNotSame(logo, loader.getLogo());
        assertEquals("three", loader.getLine1());
    }
}
