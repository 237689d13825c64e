/*
 * Robolectric tests of AsrMic, the singleton that recognizes microphone audio and given audio and
 * sends each result to a text output. AudioFeed encodes digit strings as tone audio, either played
 * into the shadow microphone or passed in directly, and each recognized result is that digit
 * string.
 */
package com.priveno;

import static com.solnora.ime.zangwen.ImeHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velvalia.hcicloudsdk.AudioFeed;
import com.velvalia.hcicloudsdk.api.HciCloudSys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Voice recognition without the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AsrMicTest {
    /**
     * A copy-on-write list lets the test read results while callbacks may still be adding to it.
     */
    private final List<String> output = new CopyOnWriteArrayList<String>();

    @After
    public void tearDown() {
        AsrMic.getInstance().Release();
        // The singleton and the shadow audio source outlive a test, so both are reset after each
        // one.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsAndRecognizesGivenAudio() {
        Context context = RuntimeEnvironment.getApplication();
        AsrMic mic = AsrMic.getInstance();
        mic.SetTextOutput(output::add);
        AudioFeed.play(AudioFeed.dtmf("7", 800));
        assertTrue(mic.Initialize(context));
        // Microphone recognition arrives later, so waitFor polls until "7" appears.
        assertTrue(waitFor(() -> output.contains("7")));

        mic.AudioRecog(AudioFeed.dtmf("42", 0), false, "none", "id", 1, null);
        mic.AudioRecog(AudioFeed.dtmf("305", 600), true, "speex", "id", 1, null);
        // The order shows the microphone result first, then the non-realtime and the realtime
        // recognitions, each adding its digits once.
        assertEquals("[7, 42, 305]", output.toString());
    }

    @Test
    public void recognizesOnlyBetweenInitializeAndRelease() {
        Context context = RuntimeEnvironment.getApplication();
        AsrMic mic = AsrMic.getInstance();
        mic.SetTextOutput(output::add);
        mic.Release();
        HciCloudSys.hciRelease();
        // With the system layer released and no context, Initialize fails and the next recognition
        // outputs nothing.
        assertFalse(mic.Initialize(null));
        mic.AudioRecog(AudioFeed.dtmf("1", 0), false, "none", "id", 1, null);
        assertTrue(output.isEmpty());

        // Empty microphone audio keeps the microphone from adding anything to the list.
        AudioFeed.play(new byte[0]);
        assertTrue(mic.Initialize(context));
        mic.Release();
        mic.AudioRecog(AudioFeed.dtmf("2", 0), false, "none", "id", 1, null);
        assertTrue(mic.Initialize(context));
        mic.AudioRecog(AudioFeed.dtmf("3", 0), false, "none", "id", 1, null);
        // "2" is recognized after Release and is dropped; only "3", after the second Initialize,
        // reaches the output.
        assertEquals("[3]", output.toString());
    }
}
