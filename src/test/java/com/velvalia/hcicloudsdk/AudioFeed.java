package com.velvalia.hcicloudsdk;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Test audio for the microphone: 16 kHz 16-bit little-endian PCM served to every AudioRecord.
 */
public final class AudioFeed {
    private static final int[][] TONES = {{941, 1336}, {697, 1209}, {697, 1336}, {697, 1477},
            {770, 1209}, {770, 1336}, {770, 1477}, {852, 1209}, {852, 1336}, {852, 1477}};
    private static byte[] pcm = new byte[0];
    private static int position = 0;

    /** 100 ms of silence, each digit as 100 ms of its DTMF pair and 100 ms of silence, then the tail. */
    public static byte[] dtmf(String digits, int tailMs) {
        int samples = 1600 + digits.length() * 3200 + tailMs * 16;
        byte[] out = new byte[samples * 2];
        for (int d = 0; d < digits.length(); d++) {
            int[] tone = TONES[digits.charAt(d) - '0'];
            int start = 1600 + d * 3200;
            for (int i = 0; i < 1600; i++) {
                double t = i / 16000.0;
                int v = (int) (6000 * Math.sin(2 * Math.PI * tone[0] * t) + 6000 * Math.sin(2 * Math.PI * tone[1] * t));
                out[2 * (start + i)] = (byte) v;
                out[2 * (start + i) + 1] = (byte) (v >> 8);
            }
        }
        return out;
    }

    /** Serves the bytes, then no data (0). A negative error makes every read fail with it. */
    public static void play(byte[] audio) {
        synchronized (AudioFeed.class) {
            pcm = audio;
            position = 0;
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                synchronized (AudioFeed.class) {
                    int count = Math.min(size, pcm.length - position);
                    System.arraycopy(pcm, position, data, offset, count);
                    position += count;
                    return count;
                }
            }
        });
    }

    public static void fail(final int error) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return error;
            }
        });
    }

    public static synchronized boolean consumed() {
        return position == pcm.length;
    }
}
