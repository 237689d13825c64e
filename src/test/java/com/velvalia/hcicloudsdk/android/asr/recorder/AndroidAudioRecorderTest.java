/*
 * Feeds 8000 bytes of 0x11 to the Android recorder and checks that the start of the stream is
 * zeroed. Reads of 640, 1280 and 100 bytes must show zeros through stream byte 1599 and data from
 * byte 1600 on, which is five blocks of 320 bytes. After stop and release, a read returns -1.
 */
package com.velvalia.hcicloudsdk.android.asr.recorder;

import static org.junit.Assert.assertEquals;

import com.velvalia.hcicloudsdk.AudioFeed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AndroidAudioRecorderTest {
    @After
    public void tearDown() {
        // Clears the static audio source set by AudioFeed so it cannot feed later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void firstFiveFramesAfterStartAreSilenced() {
        byte[] loud = new byte[8000];
        Arrays.fill(loud, (byte) 0x11);
        AudioFeed.play(loud);
        AndroidAudioRecorder recorder = new AndroidAudioRecorder();
        assertEquals(8000, recorder.initRecorder("pcm16k16bit"));
        recorder.startRecorder();

        byte[] first = new byte[640];
        assertEquals(640, recorder.readData(first, 0, first.length));
        assertEquals(new String(new byte[640]), new String(first));
        byte[] second = new byte[1280];
        recorder.readData(second, 0, second.length);
        // The second read starts at stream byte 640, so its index 960 is stream byte 1600, the
        // first one that is not silenced.
        assertEquals(0, second[959]);
        assertEquals(0x11, second[960]);
        byte[] third = new byte[100];
        recorder.readData(third, 0, third.length);
        assertEquals(0x11, third[0]);

        recorder.stopRecorder();
        recorder.releaseRecorder();
        assertEquals(-1, recorder.readData(third, 0, third.length));
    }
}
