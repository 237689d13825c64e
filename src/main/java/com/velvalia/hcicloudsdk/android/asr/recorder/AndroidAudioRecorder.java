/*
 * Reads mono PCM from the device microphone through one android AudioRecord to serve the
 * recognizer's AudioRecorder interface. initRecorder must run before the other calls: it maps a
 * format string to a sample rate and encoding, asks for the minimum buffer size, and builds the
 * record, retrying with pauses while the record will not initialize. It returns that buffer size,
 * or -1 on failure. startRecorder and stopRecorder start and stop the record, readData copies from
 * it, and releaseRecorder frees it and restores the 16 kHz 16-bit default. Replacing and releasing
 * audioRecord happens under the instance lock.
 */
package com.velvalia.hcicloudsdk.android.asr.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.velvalia.hcicloudsdk.recognize.AudioRecorder;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

/**
 * Wraps one AudioRecord. initRecorder picks its format. startRecorder() arms the silence overwrite so
 * that the first five 10 ms frames read after each start reach the caller as zeros.
 */
final class AndroidAudioRecorder implements AudioRecorder {

	/**
	 * Null until initRecorder builds a record, and null again after releaseRecorder; while it is
	 * null, readData returns -1 and startRecorder and stopRecorder do nothing.
	 */
	private AudioRecord audioRecord = null;
	private int sampleRate = 16000;
	private int encoding = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Minimum buffer size in bytes from AudioRecord.getMinBufferSize, or -1 after a failed size
	 * query or a failed construction; initRecorder returns this value.
	 */
	private int minBufferSize = 0;
	private boolean initialized = false;

	/**
	 * True from each start until five frames have been zeroed; while it is true, readData
	 * overwrites the head of each buffer.
	 */
	private boolean recording = false;
	/**
	 * Bytes in 10 ms of 16-bit mono audio, set by initRecorder; 16000 Hz gives 320 and 8000 Hz
	 * gives 160.
	 */
	private int frameBytes;
	/**
	 * Count of bytes zeroed since the last start, rising to frameBytes * 5.
	 */
	private int paddedBytes = 0;

	public AndroidAudioRecorder() {
	}

	@Override
	public final void startRecorder() {
		// This does nothing before a successful initRecorder.
		if (audioRecord != null) {
			// paddedBytes goes back to zero so that every start pads five frames again, not just
			// the first.
			audioRecord.startRecording();
			recording = true;
			paddedBytes = 0;
		}
	}

	@Override
	public final void stopRecorder() {
		if (audioRecord != null) {
			// The null check is repeated under the lock because releaseRecorder() and initRecorder
			// replace audioRecord. stop() is skipped on an uninitialized AudioRecord, which would
			// throw IllegalStateException.
			synchronized (this) {
				if (audioRecord != null
						&& audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
					audioRecord.stop();
				}
			}

		}
	}

	@Override
	public final int readData(byte[] buffer, int offset, int size) {
		int readLen = -1;
		if (audioRecord == null) {
			readLen = -1;
		} else {
			// The count returned is the one read() gives; the zeroing below changes the bytes but
			// never this count.
			readLen = audioRecord.read(buffer, offset, size);

			// 开始录音后的前5帧数据用静音覆盖
			if (recording) {
				// Once frameBytes * 5 bytes have been zeroed, the flag drops and later reads pass
				// through untouched.
				if (paddedBytes >= frameBytes * 5) {
					recording = false;
				} else {
					// A new byte array holds only zeros, so copying from it silences the start of
					// the caller's buffer.
					byte[] pads = new byte[frameBytes * 5];
					// At 16 kHz the target is 1600 bytes: a first read with size 1280 zeroes all
					// 1280 and leaves 320 owed, and a second read zeroes only its first 320 bytes.
					// The zeroing uses the requested size, not readLen.
					if (size >= frameBytes * 5 - paddedBytes) {
						System.arraycopy(pads, 0, buffer, offset,
								frameBytes * 5 - paddedBytes);
						paddedBytes = frameBytes * 5;
					} else {
						System.arraycopy(pads, 0, buffer, offset, size);
						paddedBytes += size;
					}
				}
			}

		}
		return readLen;
	}

	@Override
	public final void releaseRecorder() {
		CloudLog.i("AndroidAudioRecorder", "releaseRecorder(): enter");
		synchronized (this) {
			if (audioRecord != null) {
				audioRecord.release();
			}
		}

		// The format returns to the 16 kHz 16-bit default, so a later initRecorder with an
		// unknown param records at the default.
		initialized = false;
		this.encoding = AudioFormat.ENCODING_PCM_16BIT;
		this.sampleRate = 16000;

		audioRecord = null;
		CloudLog.i("AndroidAudioRecorder", "releaseRecorder(): leave");
	}

	@Override
	public final int initRecorder(String recorderParams) {
		CloudLog.i("AndroidAudioRecorder", "initRecorder(): inter");

		// A null or unmatched param leaves the current format unchanged. After construction or
		// releaseRecorder that format is 16 kHz 16-bit.
		if ("pcm8k8bit".equalsIgnoreCase(recorderParams)) {
			this.sampleRate = 8000;
			this.encoding = AudioFormat.ENCODING_PCM_8BIT;
		} else if ("pcm8k16bit".equalsIgnoreCase(recorderParams)) {
			this.sampleRate = 8000;
			this.encoding = AudioFormat.ENCODING_PCM_16BIT;
		} else if ("pcm16k8bit".equalsIgnoreCase(recorderParams)) {
			this.sampleRate = 16000;
			this.encoding = AudioFormat.ENCODING_PCM_8BIT;
		} else if ("pcm16k16bit".equalsIgnoreCase(recorderParams)) {
			this.sampleRate = 16000;
			this.encoding = AudioFormat.ENCODING_PCM_16BIT;
		} else if ("pcm11k8bit".equalsIgnoreCase(recorderParams)) {
			this.sampleRate = 11000;
			this.encoding = AudioFormat.ENCODING_PCM_8BIT;
		}else if ("pcm11k16bit".equalsIgnoreCase(recorderParams)) {
			this.sampleRate = 11000;
			this.encoding = AudioFormat.ENCODING_PCM_16BIT;
		}

		// 每10毫秒的16位音频字节数
		this.frameBytes = (this.sampleRate / 100) * 2;

		boolean createAudioRecorder = false;

		minBufferSize = AudioRecord.getMinBufferSize(this.sampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, this.encoding);

		CloudLog.v("AndroidAudioRecorder",
				("initRecorder(): init recorder args: samples " + this.sampleRate
						+ " bits " + this.encoding));
		CloudLog.v("AndroidAudioRecorder", ("initRecorder(): min buffer size: " + minBufferSize));

		// A failed size query is stored as -1, and creation is then attempted only when no record
		// exists yet.
		if ((AudioRecord.ERROR == minBufferSize) || (AudioRecord.ERROR_BAD_VALUE == minBufferSize)) {
			minBufferSize = -1;
		} else {
			createAudioRecorder = true;
		}

		// When the size query fails but a record already exists, nothing is rebuilt: the old
		// record stays and -1 is returned.
		if (null == audioRecord) {
			createAudioRecorder = true;
		}

		AudioRecord localAudioRecord = null;
		synchronized (this) {

			if (true == createAudioRecorder) {
				final int maxNumReCreateTimes = 6;
				AudioRecord newAudioRecord;
				try {
					newAudioRecord = new AudioRecord(
							MediaRecorder.AudioSource.MIC, sampleRate,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							encoding, minBufferSize);
					CloudLog.i("AndroidAudioRecorder",
							("initRecorder(): invoke nagetive method AudioRecoder() -- Constructor"));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					minBufferSize = -1;
					newAudioRecord = null;
				}

				int reCreateCounter = 0;
				// The loop ends when construction threw (newAudioRecord is null) or the record
				// reports STATE_INITIALIZED. Otherwise the attempt is released, any old record is
				// released, and after a 500 ms pause a new one is built.
				while (true) {
					if ((null == newAudioRecord)
							|| (newAudioRecord.getState() == AudioRecord.STATE_INITIALIZED)) {
						localAudioRecord = newAudioRecord;
						break;
					}
					CloudLog.i("AndroidAudioRecorder",
							("initRecorder(): reinit audioRecord!"));
					newAudioRecord.release();

					// After six retries the loop gives up with -1 while localAudioRecord is still
					// null, so audioRecord ends up null.
					if (reCreateCounter == maxNumReCreateTimes) {
						minBufferSize = -1;
						break;
					}
					if ((audioRecord != null)
							&& (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED)) {
						CloudLog.i("AndroidAudioRecorder",
								("initRecorder(): try release last recorder!"));
						audioRecord.release();
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						newAudioRecord = new AudioRecord(
								MediaRecorder.AudioSource.MIC, sampleRate,
								AudioFormat.CHANNEL_CONFIGURATION_MONO,
								encoding, minBufferSize);
						reCreateCounter++;
						CloudLog.i("AndroidAudioRecorder",
								("initRecorder(): invoke nagetive method AudioRecoder() -- Constructor again"));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						minBufferSize = -1;
						newAudioRecord = null;
					}
				}

				// The old record is released and dropped before System.gc() so the previous
				// instance is unreachable when collection is requested.
				if (this.audioRecord != null) {
					this.audioRecord.release();
				}
				this.audioRecord = null;
				System.gc();
				this.audioRecord = localAudioRecord;
			}
		}

		if (minBufferSize > 0) {
			this.initialized = true;
		}

		CloudLog.i("AndroidAudioRecorder", "initRecorder(): leave");
		// Buffer size in bytes on success; -1 for a failed size query, a rejected argument or
		// exhausted retries.
		return minBufferSize;
	}

}
