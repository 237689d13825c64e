/*
 * Robolectric tests that run the voice input dialog against queued audio: AudioFeed supplies DTMF
 * digits, no digits or a read failure. Either ImeHarness taps the mic key, code -100, or show
 * builds a JTAsrRecorderDialog directly. The results and errors lists are filled by show's
 * listener, and the dialog field lets tearDown dismiss and destroy that dialog. Every outcome is
 * polled with waitFor: the left button's label, the error text, the recorder state or the text
 * committed to the editor.
 */
package com.velvalia.hcicloudui.recorder;

import static com.solnora.ime.zangwen.ImeHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.priveno.sys.AccountInfo;
import com.priveno.sys.HciCloudSysHelper;
import com.solnora.ime.zangwen.ImeHarness;
import com.solnora.ime.zangwen.R;
import com.velvalia.hcicloudsdk.AudioFeed;
import com.velvalia.hcicloudsdk.android.asr.recorder.ASRRecorder;
import com.velvalia.hcicloudui.recorder.AsrRecorderController.AsrRecorderUIListener.RecorderState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice input dialog, from the mic key to the committed text.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
    private final List<String> results = new ArrayList<String>();
    private final List<String> errors = new ArrayList<String>();
    /**
     * Only show sets this; dialogs opened through the mic key are not torn down here.
     */
    private JTAsrRecorderDialog dialog;

    @After
    public void tearDown() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.destroy();
        }
        ShadowAudioRecord.clearSource();
    }

    private static Button left(JTAsrRecorderDialog dialog) {
        return (Button) dialog.findViewById(R.id.id_btn_left);
    }

    /**
     * Three parents up from the left button is the AsrRecorderView; a missing error view reads as
     * an empty string, and the text is trimmed.
     */
    private static String errorText(JTAsrRecorderDialog dialog) {
        AsrRecorderView view = (AsrRecorderView) left(dialog).getParent().getParent().getParent();
        return view.errorText == null ? "" : view.errorText.getText().toString().trim();
    }

    /** A dialog of its own, recognizing with the given audio format and realtime setting. */
    private JTAsrRecorderDialog show(String audioFormat, String realtime) {
        // Account info and the system helper are set up on a fresh activity before the dialog is
        // built, matching the stub engines, which refuse to initialize until the system is.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountInfo.getInstance().loadAccountInfo(activity);
        HciCloudSysHelper.getInstance().init(activity);
        dialog = new JTAsrRecorderDialog(activity, "initCapKeys=asr.cloud.freetalk",
                new JTAsrRecorderDialog.JTAsrListener() {
                    @Override
                    public void onResult(ArrayList<String> result) {
                        results.addAll(result);
                    }

                    @Override
                    public void onError(int code, String info) {
                        errors.add(code + ":" + info);
                    }

                    @Override
                    public void onProcess(ArrayList<String> result) {
                    }
                });
        dialog.show("capKey=asr.cloud.freetalk,audioFormat=" + audioFormat + ",realtime=" + realtime, null);
        return dialog;
    }

    @Test
    public void micKeyTurnsSpokenDigitsIntoText() {
        AudioFeed.play(AudioFeed.dtmf("123", 800));
        final ImeHarness ime = new ImeHarness();
        ime.tap(-100);
        JTAsrRecorderDialog shown = (JTAsrRecorderDialog) ShadowDialog.getLatestDialog();
        // Recognized digits are committed to the editor exactly, then the dialog closes on its
        // own.
        assertTrue(waitFor(() -> ime.text().equals("123")));
        assertFalse(shown.isShowing());
    }

    @Test
    public void closeButtonClosesAndReleasesTheRecorder() {
        AudioFeed.play(new byte[0]);
        final ImeHarness ime = new ImeHarness();
        ime.tap(-100);
        final JTAsrRecorderDialog shown = (JTAsrRecorderDialog) ShadowDialog.getLatestDialog();
        final AsrRecorderView view = (AsrRecorderView) left(shown).getParent().getParent().getParent();
        // Waits for the recording label before closing, so the close happens while recording.
        assertTrue(waitFor(() -> "我说完了".equals(left(shown).getText().toString())));
        shown.findViewById(R.id.id_btn_right).performClick();
        assertFalse(shown.isShowing());
        // Closing brings the recorder to state 0 and commits nothing.
        assertTrue(waitFor(() -> view.controller.recorder.getRecorderState() == 0));
        assertEquals("", ime.text());
    }

    @Test
    public void finishButtonEndsRecordingAndRecognizes() throws InterruptedException {
        AudioFeed.play(AudioFeed.dtmf("45", 100));
        final ImeHarness ime = new ImeHarness();
        ime.tap(-100);
        final JTAsrRecorderDialog shown = (JTAsrRecorderDialog) ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> AudioFeed.consumed() && "我说完了".equals(left(shown).getText().toString())));
        Thread.sleep(300); // the recognizer takes in the buffered audio
        // Clicking the left button while recording ends it early; the digits already fed are still
        // recognized.
        left(shown).performClick();
        assertTrue(waitFor(() -> ime.text().equals("45")));
    }

    @Test
    public void noVoiceOffersRecordingAgain() {
        // No digit is queued; the stub's voice check reports no voice after the default vadHead of
        // 3000 ms of fed audio without a loud frame, and the dialog then offers to record again
        // with the recorder in state 1.
        AudioFeed.play(AudioFeed.dtmf("", 3500));
        final JTAsrRecorderDialog shown = show("pcm16k16bit", "no");
        assertTrue(waitFor(() -> "重新录音".equals(left(shown).getText().toString())));
        assertEquals("未检测到声音", errorText(shown));
        AsrRecorderView view = (AsrRecorderView) left(shown).getParent().getParent().getParent();
        assertTrue(waitFor(() -> view.controller.recorder.getRecorderState() == 1));

        // New audio is queued before the click, so the restarted recording hears the digit.
        AudioFeed.play(AudioFeed.dtmf("6", 700));
        left(shown).performClick();
        assertTrue(waitFor(() -> results.contains("6")));
    }

    @Test
    public void aNewConfigGetsTheLoadedGrammarToo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountInfo.getInstance().loadAccountInfo(activity);
        HciCloudSysHelper.getInstance().init(activity);
        final List<String> configs = new ArrayList<String>();
        // A controller without a dialog: its recorder is replaced by one whose start only notes
        // the config, so nothing is recorded.
        AsrRecorderController controller = new AsrRecorderController(activity, "initCapKeys=asr.local.grammar",
                "capKey=asr.local.grammar", new AsrRecorderController.AsrRecorderUIListener() {
                    @Override
                    public void onStateChanged(RecorderState state) {
                    }

                    @Override
                    public void onRecord(byte[] buf, int len) {
                    }
                });
        controller.recorder = new ASRRecorder() {
            @Override
            public void start(String config, String grammar) {
                configs.add(config);
            }
        };
        controller.setGrammar("#JSGF V1.0; grammar digits; public <digit> = 1 | 2;");
        controller.start();
        // The second start's config must still carry the grammar id loaded by setGrammar, as
        // asserted below.
        controller.setRecogConfig("capKey=asr.local.grammar,audioFormat=pcm8k16bit");
        controller.start();
        controller.releaseRecorderComponent();
        assertEquals(2, configs.size());
        assertTrue(configs.get(1), configs.get(1).contains("grammarType=id,grammarId="));
    }

    @Test
    public void deviceAndEngineErrorsShowTheirViews() {
        // A failing audio source gives the local recorder read error and leaves the left button on
        // its initial label.
        AudioFeed.fail(-3);
        final JTAsrRecorderDialog broken = show("pcm16k16bit", "yes");
        assertTrue(waitFor(() -> "本地录音机读取数据异常".equals(errorText(broken))));
        assertEquals("初始化", left(broken).getText().toString());
        // Closed by hand, since the next show overwrites the dialog field that tearDown uses.
        broken.dismiss();
        broken.destroy();

        AudioFeed.play(AudioFeed.dtmf("1", 800));
        // pcm16k8bit is neither of the two formats the stub's session start accepts, so it fails
        // with 203.
        final JTAsrRecorderDialog unsupported = show("pcm16k8bit", "yes");
        assertTrue(waitFor(() -> errorText(unsupported).startsWith("引擎错误:")));
        assertEquals("引擎错误:不支持的音频格式", errorText(unsupported));
        // The list holds only this entry, so the earlier read failure did not reach onError.
        assertEquals("[203:不支持的音频格式]", errors.toString());
        assertEquals("初始化", left(unsupported).getText().toString());
    }
}
