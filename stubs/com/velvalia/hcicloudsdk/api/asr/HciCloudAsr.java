// Stand-in for the speech SDK's recognizer (ASR), which cannot be had here. It does not
// understand speech: it finds DTMF tone digits (Goertzel) in 16-bit little-endian PCM and returns
// them as the recognized text. An energy-based voice detector drives the voice check (states 0
// go on, 3 voice heard, 1 voice ended, 2 buffer full, 5 no voice) and realtime recognition (211
// go on, 214 speech ended; a null voice asks for the final result).
package com.velvalia.hcicloudsdk.api.asr;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.common.BaseConfig;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogItem;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.asr.VoiceCheckResult;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class HciCloudAsr {
	public static final int HCI_ERR_SESSION_NOT_STOPPED = 18;
	public static final int HCI_ERR_ASR_NOT_INIT = 200;
	public static final int HCI_ERR_ASR_ALREADY_INIT = 201;
	public static final int HCI_ERR_SESSION_INVALID = 202;
	public static final int HCI_ERR_UNSUPPORT_AUDIO = 203;
	public static final int HCI_ERR_ASR_REALTIME_WAITING = 211;
	public static final int HCI_ERR_ASR_REALTIME_END = 214;

	/** A 10 ms frame louder than this RMS counts as voice. */
	private static final int VOICE_RMS = 1000;
	private static final int[] DTMF_ROWS = {697, 770, 852, 941};
	private static final int[] DTMF_COLS = {1209, 1336, 1477, 1633};
	private static final String DTMF_KEYS = "123A456B789C*0#D";

	private static boolean initialized = false;
	private static int nextSessionId = 1;
	private static int nextGrammarId = 1;
	private static final Map<Integer, Stream> sessions = new HashMap<Integer, Stream>();
	private static final Map<Integer, String> grammars = new HashMap<Integer, String>();

	/** The audio of one session and what the voice detector has seen of it. */
	private static final class Stream {
		final int sampleRate;
		final boolean realtime;
		final AsrConfig config;
		ByteArrayOutputStream voice;
		byte[] rest;
		int fedBytes;
		int silentBytes;
		boolean heard;

		Stream(int sampleRate, boolean realtime, AsrConfig config) {
			this.sampleRate = sampleRate;
			this.realtime = realtime;
			this.config = config;
			reset();
		}

		void reset() {
			voice = new ByteArrayOutputStream();
			rest = new byte[0];
			fedBytes = 0;
			silentBytes = 0;
			heard = false;
		}

		/** Feeds audio in 10 ms frames, keeping the voice from its first loud frame on. */
		int feed(byte[] data, BaseConfig limits) {
			boolean wasHeard = heard;
			byte[] all = Arrays.copyOf(rest, rest.length + data.length);
			System.arraycopy(data, 0, all, rest.length, data.length);
			int frame = sampleRate / 100 * 2;
			int off = 0;
			for (; off + frame <= all.length; off += frame) {
				if (meanSquare(all, off, frame / 2) > VOICE_RMS * VOICE_RMS) {
					heard = true;
					silentBytes = 0;
				} else if (heard) {
					silentBytes += frame;
				}
				if (heard) {
					voice.write(all, off, frame);
				}
				fedBytes += frame;
			}
			rest = Arrays.copyOfRange(all, off, all.length);

			int bytesPerMs = sampleRate / 500;
			if (heard && silentBytes >= limits.getIntParam("vadTail", 500) * bytesPerMs) {
				return 1;
			}
			if (fedBytes >= limits.getIntParam("maxSeconds", 30) * 1000 * bytesPerMs) {
				return 2;
			}
			if (!heard && fedBytes >= limits.getIntParam("vadHead", 3000) * bytesPerMs) {
				return 5;
			}
			return heard && !wasHeard ? 3 : 0;
		}
	}

	public static synchronized int hciAsrInit(String config) {
		int errCode = HciCloudSys.checkModuleInit(initialized, HCI_ERR_ASR_ALREADY_INIT, config);
		if (errCode == 0) {
			initialized = true;
		}
		return errCode;
	}

	public static synchronized int hciAsrRelease() {
		if (!initialized) {
			return HCI_ERR_ASR_NOT_INIT;
		}
		if (!sessions.isEmpty()) {
			return HCI_ERR_SESSION_NOT_STOPPED;
		}
		initialized = false;
		return 0;
	}

	public static synchronized int hciAsrSessionStart(String config, Session session) {
		if (!initialized) {
			return HCI_ERR_ASR_NOT_INIT;
		}
		AsrConfig asrConfig = new AsrConfig();
		asrConfig.parseStringConfig(config);
		String format = asrConfig.getParam("audioFormat");
		int sampleRate;
		if (format == null || "pcm16k16bit".equals(format)) {
			sampleRate = 16000;
		} else if ("pcm8k16bit".equals(format)) {
			sampleRate = 8000;
		} else {
			return HCI_ERR_UNSUPPORT_AUDIO;
		}
		String realtime = asrConfig.getParam("realtime");
		boolean isRealtime = "yes".equals(realtime) || "rt".equals(realtime);
		session.setSessionId(nextSessionId);
		sessions.put(nextSessionId++, new Stream(sampleRate, isRealtime, asrConfig));
		return 0;
	}

	public static synchronized int hciAsrSessionStop(Session session) {
		return sessions.remove(session.getSessionId()) == null ? HCI_ERR_SESSION_INVALID : 0;
	}

	/** mode 0 starts a check, 1 feeds a chunk, 2 feeds the last chunk. */
	public static synchronized int hciAsrVoiceCheck(Session session, int mode, byte[] data,
			String config, VoiceCheckResult result) {
		Stream stream = sessions.get(session.getSessionId());
		if (stream == null) {
			return HCI_ERR_SESSION_INVALID;
		}
		if (mode == 0) {
			stream.reset();
			result.setVoiceCheckState(0);
			return 0;
		}
		if ((mode != 1 && mode != 2) || data == null) {
			return HciCloudSys.HCI_ERR_PARAM_INVALID;
		}
		AsrConfig limits = new AsrConfig();
		limits.parseStringConfig(config);
		int state = stream.feed(data, limits);
		if (mode == 2 && state != 1 && state != 2) {
			state = stream.heard ? 1 : 5;
		}
		result.setVoiceCheckState(state);
		if (state == 1 || state == 2) {
			result.setVoiceData(stream.voice.toByteArray());
		}
		return 0;
	}

	/**
	 * Realtime sessions take the audio chunk by chunk and are asked for the text with a null
	 * voice; other sessions recognize the given voice at once.
	 */
	public static synchronized int hciAsrRecog(Session session, byte[] voice, String config,
			String grammar, AsrRecogResult result) {
		Stream stream = sessions.get(session.getSessionId());
		if (stream == null) {
			return HCI_ERR_SESSION_INVALID;
		}
		result.getRecogItemList().clear();
		if (stream.realtime && voice != null) {
			int state = stream.feed(voice, stream.config);
			return (state == 1 || state == 2) ? HCI_ERR_ASR_REALTIME_END : HCI_ERR_ASR_REALTIME_WAITING;
		}
		byte[] audio = stream.realtime ? stream.voice.toByteArray() : voice;
		if (audio == null) {
			return HciCloudSys.HCI_ERR_PARAM_INVALID;
		}
		String text = decodeDtmf(audio, stream.sampleRate);
		if (text.length() > 0) {
			result.getRecogItemList().add(new AsrRecogItem(text));
		}
		return 0;
	}

	public static synchronized int hciAsrLoadGrammar(String config, String grammarData,
			AsrGrammarId grammarId) {
		if (!initialized) {
			return HCI_ERR_ASR_NOT_INIT;
		}
		if (grammarData == null) {
			return HciCloudSys.HCI_ERR_PARAM_INVALID;
		}
		grammars.put(nextGrammarId, grammarData);
		grammarId.setGrammarId(nextGrammarId++);
		return 0;
	}

	public static synchronized int hciAsrUnloadGrammar(AsrGrammarId grammarId) {
		return grammars.remove(grammarId.getGrammarId()) == null ? HciCloudSys.HCI_ERR_PARAM_INVALID : 0;
	}

	/** A digit is taken once it holds for two 25 ms blocks; a quiet block ends it. */
	private static String decodeDtmf(byte[] pcm, int sampleRate) {
		int n = sampleRate / 40;
		StringBuilder text = new StringBuilder();
		char last = 0;
		char previous = 0;
		for (int off = 0; off + 2 * n <= pcm.length; off += 2 * n) {
			char key = detectKey(pcm, off, n, sampleRate);
			if (key != 0 && key == previous && key != last) {
				text.append(key);
				last = key;
			} else if (key == 0) {
				last = 0;
			}
			previous = key;
		}
		return text.toString();
	}

	private static char detectKey(byte[] pcm, int off, int n, int sampleRate) {
		double[] x = new double[n];
		double energy = 0;
		for (int i = 0; i < n; i++) {
			x[i] = sample(pcm, off + 2 * i);
			energy += x[i] * x[i];
		}
		if (energy / n <= VOICE_RMS * VOICE_RMS) {
			return 0;
		}
		// A pure pair of tones gives each of its two bins a quarter of n * energy.
		double floor = 0.1 * n * energy;
		int row = strongest(x, DTMF_ROWS, sampleRate, floor);
		int col = strongest(x, DTMF_COLS, sampleRate, floor);
		return (row < 0 || col < 0) ? 0 : DTMF_KEYS.charAt(row * 4 + col);
	}

	private static int strongest(double[] x, int[] freqs, int sampleRate, double floor) {
		int best = -1;
		double bestPower = floor;
		for (int i = 0; i < freqs.length; i++) {
			double coeff = 2 * Math.cos(2 * Math.PI * freqs[i] / sampleRate);
			double s1 = 0;
			double s2 = 0;
			for (double v : x) {
				double s0 = v + coeff * s1 - s2;
				s2 = s1;
				s1 = s0;
			}
			double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
			if (power > bestPower) {
				bestPower = power;
				best = i;
			}
		}
		return best;
	}

	private static double meanSquare(byte[] pcm, int off, int samples) {
		double sum = 0;
		for (int i = 0; i < samples; i++) {
			double v = sample(pcm, off + 2 * i);
			sum += v * v;
		}
		return sum / samples;
	}

	private static short sample(byte[] pcm, int at) {
		return (short) ((pcm[at] & 0xff) | (pcm[at + 1] << 8));
	}
}
