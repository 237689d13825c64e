/*
 * Tests the recorder chain under voice input with fake or fed audio. The first test runs
 * BufferedAudioRecorder over an in-memory recorder and checks that 800 KiB come out whole and in
 * order while the source is served in two parts. The second brings up the system and the ASR
 * engine. It then checks ASRRecorder's states, the volume levels it reports, and cancelling while
 * recording. It also checks that RecognizeThread stops and releases its recorder when its session
 * is stopped underneath it.
 */
package com.velvalia.hcicloudsdk.recognize;

import static com.solnora.ime.zangwen.ImeHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.priveno.sys.AccountInfo;
import com.priveno.sys.HciCloudSysHelper;
import com.velvalia.hcicloudsdk.AudioFeed;
import com.velvalia.hcicloudsdk.android.asr.recorder.ASRRecorder;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.recognize.RecognizerCallback.RecorderEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The recorder chain under the voice dialog: buffering, volume, recognizer states.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderRulesTest {
    /**
     * Thread-safe lists, so the listener may add to them while the test polls them through
     * waitFor.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final List<Integer> volumes = new CopyOnWriteArrayList<Integer>();

    /**
     * Only recognize results (as "result" plus the item count) and errors (as event name and code)
     * go into events, and voice data adds its volume. Plain recorder events and recorder results
     * are ignored.
     */
    private final RecorderListener listener = new RecorderListener() {
        @Override
        public void onRecorderEvent(RecorderEvent eventType) {
        }

        @Override
        public void onRecorderResult(RecorderEvent eventType, AsrRecogResult result) {
        }

        @Override
        public void onRecognizeResult(RecorderEvent eventType, AsrRecogResult result) {
            events.add("result" + result.getRecogItemList().size());
        }

        @Override
        public void onRecorderError(RecorderEvent eventType, int errorCode) {
            events.add(eventType.name() + ":" + errorCode);
        }

        @Override
        public void onVoiceData(byte[] voiceBuffer, int volume) {
            volumes.add(volume);
        }
    };

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** Serves 800 KB in two parts, reading 300 KB between them. */
    @Test
    public void bufferGrowsCompactsAndEndsWithAShortRead() {
        // A pattern that changes from byte to byte, so a lost, doubled or reordered block fails
        // the array check.
        final byte[] source = new byte[800 * 1024];
        for (int i = 0; i < source.length; i++) {
            source[i] = (byte) (i * 31 + i / 7);
        }
        // bytes served, bytes to serve, and 1 once asked again after the last byte (all buffered)
        final int[] served = {0, 400 * 1024, 0};
        // The inner recorder reports 64 KiB from init but serves data only up to served[1],
        // returning 0 beyond it.
        BufferedAudioRecorder recorder = new BufferedAudioRecorder(new AudioRecorder() {
            public int initRecorder(String sessionCfg) {
                return 64 * 1024;
            }

            public void startRecorder() {
            }

            public synchronized int readData(byte[] buffer, int offset, int length) {
                int n = Math.min(length, served[1] - served[0]);
                System.arraycopy(source, served[0], buffer, offset, n);
                served[0] += n;
                // served[2] becomes 1 only on an empty read after all 819200 bytes were handed
                // out. That tells the loop the wrapper has pulled the whole source into its
                // buffer.
                served[2] = n == 0 && served[0] == source.length ? 1 : 0;
                return n;
            }

            public void stopRecorder() {
            }

            public void releaseRecorder() {
            }
        });
        assertEquals(64 * 1024, recorder.initRecorder("pcm16k16bit"));
        recorder.startRecorder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[50000];
        int last = 0;
        // Six 50000-byte reads take 300000 bytes. The limit then rises to the full length, and
        // zero-length reads run until served[2] shows the source drained, leaving 519200 bytes
        // buffered, far more than the 64 KiB from init. Only then does reading resume. The cap of
        // 2000 passes ends the loop if the drain never happens.
        for (int i = 0; i < 2000 && out.size() < source.length; i++) {
            if (out.size() >= 300000 && served[1] < source.length) {
                served[1] = source.length;
            }
            if (out.size() < 300000 || served[2] == 1) {
                last = recorder.readData(chunk, 0, chunk.length);
                out.write(chunk, 0, Math.max(last, 0));
            } else {
                recorder.readData(chunk, 0, 0);
            }
        }
        assertArrayEquals(source, out.toByteArray());
        // 519200 % 50000 = 19200: ten full reads, then a short one.
        assertEquals((800 * 1024 - 300000) % 50000, last);
        recorder.releaseRecorder();
        // After release, a read returns -1.
        assertEquals(-1, recorder.readData(chunk, 0, chunk.length));
    }

    @Test
    public void recognizerStatesVolumeAndCancel() throws Exception {
        AccountInfo.getInstance().loadAccountInfo(RuntimeEnvironment.getApplication());
        HciCloudSysHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // The engine is released so the recorders' init starts from that state.
        HciCloudAsr.hciAsrRelease();
        ASRRecorder recorder = new ASRRecorder();
        try {
            // Calling start before init must throw IllegalStateException.
            recorder.start("realtime=yes", null);
            fail("start before init");
        } catch (IllegalStateException expected) {
        }
        recorder.init("initCapKeys=asr.cloud.freetalk", listener);
        assertEquals(RecognizerCallback.RECORDER_STATE_IDLE, recorder.getRecorderState());
        ASRRecorder second = new ASRRecorder();
        second.init("initCapKeys=asr.cloud.freetalk", listener);
        assertEquals(RecognizerCallback.RECORDER_STATE_IDLE, second.getRecorderState());
        // Both recorders report idle, but the second init must raise exactly one engine error,
        // with code 201.
        assertEquals("[RECORDER_EVENT_ENGINE_ERROR:201]", events.toString());

        // a quiet chunk (rms 1000), a full-scale one, then silence ends the speech
        byte[] audio = new byte[8000 * 4];
        // Bytes 0 to 7999 hold samples of ±1000 and bytes 8000 to 15999 samples of ±32767, both
        // little-endian. The last 16000 bytes stay zero as silence.
        for (int i = 0; i < 8000; i += 2) {
            short quiet = (short) ((i / 2) % 2 == 0 ? 1000 : -1000);
            short loud = (short) ((i / 2) % 2 == 0 ? 32767 : -32767);
            audio[i] = (byte) quiet;
            audio[i + 1] = (byte) (quiet >> 8);
            audio[8000 + i] = (byte) loud;
            audio[8000 + i + 1] = (byte) (loud >> 8);
        }
        AudioFeed.play(audio);
        recorder.start("audioFormat=pcm16k16bit,realtime=yes", null);
        assertTrue(waitFor(() -> events.contains("result0")));
        // The first three volumes must be 1, 10 and 0, for the quiet, full-scale and silent parts.
        // result0 stands for a result with no items.
        assertEquals("[1, 10, 0]", volumes.subList(0, 3).toString());

        // cancelled while recording: no result, and release waits for the session to stop
        AudioFeed.play(AudioFeed.dtmf("9", 0));
        events.clear();
        recorder.start("audioFormat=pcm16k16bit,realtime=yes", null);
        // Release comes once every fed byte was read. The state must then be NOT_INIT, with no
        // result or error reported.
        assertTrue(waitFor(AudioFeed::consumed));
        recorder.release();
        assertEquals(RecognizerCallback.RECORDER_STATE_NOT_INIT, recorder.getRecorderState());
        assertEquals("[]", events.toString());

        // the engine refuses the voice check: the started recorder is stopped and released
        final List<String> calls = new CopyOnWriteArrayList<String>();
        // A fake recorder that only logs the order of its start, stop and release calls.
        RecognizeThread thread = new RecognizeThread(recorder, new AudioRecorder() {
            public int initRecorder(String sessionCfg) {
                return 640;
            }

            public void startRecorder() {
                calls.add("start");
            }

            public int readData(byte[] buffer, int offset, int length) {
                return 0;
            }

            public void stopRecorder() {
                calls.add("stop");
            }

            public void releaseRecorder() {
                calls.add("release");
            }
        });
        HciCloudAsr.hciAsrInit("initCapKeys=asr.cloud.freetalk");
        // With realtime=no, init must return 0 and open a session on the thread.
        assertEquals(0, thread.init("audioFormat=pcm16k16bit,realtime=no", null));
        // The private session field is read by reflection and stopped through the engine before
        // run, so run works on a session that is already stopped.
        Field session = RecognizeThread.class.getDeclaredField("session");
        session.setAccessible(true);
        HciCloudAsr.hciAsrSessionStop((Session) session.get(thread));
        thread.run();
        assertEquals("[start, stop, release]", calls.toString());
        // Leaves the engine released for the next test.
        HciCloudAsr.hciAsrRelease();
    }
}
