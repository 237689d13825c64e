/*
 * Decouples capture from consumption by wrapping another AudioRecorder. A loader thread started by
 * startRecorder pulls chunks from the wrapped recorder into a growable byte buffer, and readData
 * drains that buffer for the caller. Both sides go through the synchronized readFromBuffer, which
 * guards voiceBuffer, readPos and writePos. Calls follow initRecorder, startRecorder, readData,
 * stopRecorder, releaseRecorder, and a second initRecorder blocks until releaseRecorder clears
 * initialized. A negative read from the wrapped recorder sets readError, after which readData
 * returns -1.
 */
package com.velvalia.hcicloudsdk.recognize;

import com.velvalia.hcicloudsdk.common.utils.CloudAssert;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.util.Arrays;

public final class BufferedAudioRecorder implements AudioRecorder {
	private boolean initialized = false;
	private boolean started = false;

	private byte[] voiceBuffer = null; //声音缓冲区
	private int readPos = 0;
	private int writePos = 0;

	/**
	 * Chunk size returned by the wrapped initRecorder. The loader only runs when this is above
	 * zero, and a negative value signals an init error.
	 */
	private int minLoadDataBufferSize = 0;
	private AudioRecorder audioRecorder = null; //音频录音机
	private LoadVoiceDataThread loadThread = null; //加载音频数据的线程
	
	private boolean readError = false;

	public BufferedAudioRecorder(AudioRecorder audioRecorder) {
		if (audioRecorder == null) {
			throw new NullPointerException("本地AudioRecorder为空");
		}

		this.audioRecorder = audioRecorder;
	}
	
	private int writeToBuffer(byte voiceArray[], int length) {
		if (length > 0) {
			// voiceBuf is enough for buffer
			if ((voiceBuffer.length - writePos) > length) {
				// Taken only while more than length bytes remain at the tail, so a write that
				// would exactly fill it goes to growth instead.
				System.arraycopy(voiceArray, 0, voiceBuffer, writePos, length);
				writePos += length;
			} else { //voice buffer length too small, increase its size
				CloudLog.i("BufferedAudioRecorder", "writeToBuffer(): increase buffer");
				
				// increaseSize equal 100K
				int increaseSize = 1024*100;
				
				// calculate need buffer length
				int needBufferLength = writePos + length;
				int bufferLength = voiceBuffer.length;
				// Grows in 100 KB steps until the size exceeds writePos + length. For example, a
				// 524288-byte buffer with writePos 520000 and length 8000 needs 528000, so it
				// becomes 626688.
				while (bufferLength <= needBufferLength) {
					bufferLength += increaseSize;
				}
				
				byte[] newBuf = new byte[bufferLength];
				
				// Unread bytes move to the front before the retry, so the new size exceeds
				// remaining data plus length and the recursive call takes the copy branch.
				System.arraycopy(voiceBuffer, readPos, newBuf, 0, writePos - readPos);
				writePos = writePos - readPos;
				readPos = 0;
				voiceBuffer = newBuf;
				System.gc();

				writeToBuffer(voiceArray, length);
			}
			// increase voice buffer end
			
			// move voiceBuf data
			if (readPos > voiceBuffer.length / 3) {
				// Reached once over a third of the buffer has been consumed (readPos above 174762
				// for 512 KB); unread data is compacted to the front at the same size so space
				// freed by reads is reused.
				byte[] newBuf;

				CloudLog.i("BufferedAudioRecorder", "writeToBuffer(): move data");

				newBuf = new byte[voiceBuffer.length];
				System.arraycopy(voiceBuffer, readPos, newBuf, 0, writePos- readPos);
				writePos = writePos - readPos;
				readPos = 0;
				voiceBuffer = newBuf;
				System.gc();
			}
			// move voiceBuffer end
		}

		return length;
	}

	// to == 0: 从缓冲区读取到voiceArray；否则把voiceArray写入缓冲区
	private synchronized int readFromBuffer(byte voiceArray[], int offset, int length, int to) {
		// The lock on this recorder serializes the loader's writes (to = 1) with readData (to =
		// 0). voiceBuffer is null before initRecorder and after releaseRecorder, and 0 is returned
		// then.
		if (voiceBuffer == null) {
			CloudAssert.assertTrue("BufferedAudioRecorder","voice buffer is not null", false);
			return 0;
		}

		if (to == 0) {
			
			if (writePos == readPos) {
				length = 0;
			} else if ((writePos - readPos) >= length) {
				System.arraycopy(voiceBuffer, readPos, voiceArray, offset, length);
				readPos += length;
			} else{
				System.arraycopy(voiceBuffer, readPos, voiceArray, offset, writePos - readPos);
				length = writePos - readPos;
				readPos = writePos;
			}
		} else {
			length = writeToBuffer(voiceArray, length);
		}
		
		return length;
	}

	@Override
	public final int initRecorder(String svrCfg) {
		CloudLog.i("BufferedAudioRecorder", "initRecorder(): enter");
		
		// Polls every 200 ms with no timeout until releaseRecorder clears initialized.
		while (this.initialized) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		voiceBuffer = new byte[512 * 1024];
		readPos = 0;
		writePos = 0;

		this.minLoadDataBufferSize = audioRecorder.initRecorder(svrCfg);
		
		// Stops a loader left from an earlier session; the new thread is created here but only
		// started in startRecorder.
		if (loadThread != null) {
			loadThread.cancel();
		}
		
		this.loadThread = new LoadVoiceDataThread(new OwnerHolder(this));
		
		this.readError = false;
		this.initialized = true;
		
		CloudLog.i("BufferedAudioRecorder", "initRecorder(): leave");
		return this.minLoadDataBufferSize;
	}

	@Override
	public final void startRecorder() {
		CloudLog.i("BufferedAudioRecorder", "startRecorder(): enter");
		
		CloudAssert.assertTrue("BufferedAudioRecorder", 
				"mMinLoadDataBufferSize is larger than zero", this.minLoadDataBufferSize >= 0);
		CloudAssert.assertTrue("BufferedAudioRecorder", 
				"voiceBuffer is not null", this.voiceBuffer != null);
		audioRecorder.startRecorder();
		
		this.loadThread.setPriority(Thread.MAX_PRIORITY);
		
		try {
			this.loadThread.start();
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}
		
		this.started = true;
		
		CloudLog.i("BufferedAudioRecorder", "startRecorder(): leave");
	}

	@Override
	public final int readData(byte[] voiceArray, int offset, int length) {
		int readLength = -1;
		
		if (this.started && this.readError == false) {
			readLength = readFromBuffer(voiceArray, offset, length, 0);
			// An empty buffer returns 0 after a 50 ms pause so a polling caller does not spin; -1
			// means not started or a read error.
			if (readLength == 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		return readLength;
	}
	
	@Override
	public final void stopRecorder() {
		CloudLog.i("BufferedAudioRecorder", "stopRecorder(): enter");
		
		try {
			if (this.loadThread != null) {
				this.loadThread.cancel();
				// join waits for the loader to leave its loop, so the wrapped readData is not
				// running when stopRecorder reaches it. This can take up to one blocking read or
				// 150 ms pause.
				this.loadThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if (this.audioRecorder != null) {
			this.audioRecorder.stopRecorder();
		}
		this.readError = false;
		this.started = false;
		
		CloudLog.i("BufferedAudioRecorder", "stopRecorder(): leave");
	}

	@Override
	public final void releaseRecorder() {
		CloudLog.i("BufferedAudioRecorder", "releaseRecorder(): enter");
		
		if (this.started) {
			this.stopRecorder();
		}
		
		if (this.audioRecorder != null) {
			this.audioRecorder.releaseRecorder();
		}
		
		// initialized is cleared last, so an initRecorder waiting in another thread proceeds only
		// after cleanup.
		this.voiceBuffer = null;
		this.readPos = 0;
		this.writePos = 0;
		System.gc();
		
		this.initialized = false;
		
		CloudLog.i("BufferedAudioRecorder", "releaseRecorder(): leave");
	}
	

	final class LoadVoiceDataThread extends Thread {
		private BufferedAudioRecorder owner = BufferedAudioRecorder.this;
		private boolean running = true;
		private OwnerHolder ownerRef = null;
		
		LoadVoiceDataThread(OwnerHolder ownerRef) {
			this.ownerRef = ownerRef;
		}

		final void cancel() {
			CloudLog.i("BufferedAudioRecorder", "LoadVoiceDataThread: read recorder thread cancel!");
			this.running = false;
		}

		@Override
		public final void run() {
			// With a chunk size of zero or less the thread exits at once and nothing is buffered,
			// so readData keeps returning 0.
			if (owner.minLoadDataBufferSize > 0) {
				byte[] voiceBufTemp = new byte[owner.minLoadDataBufferSize];
				
				while (running) {
					int readSize = 0;
					
					Arrays.fill(voiceBufTemp, (byte)0);
					readSize = owner.audioRecorder.readData(voiceBufTemp, 0, voiceBufTemp.length);
					
					if (readSize > 0) {
						owner.readFromBuffer(voiceBufTemp, 0, readSize, 1);
					} else {
						if (readSize < 0) {
							CloudLog.e("BufferedAudioRecorder", "LoadVoiceDataThread: read form AudioRecord error-->" + readSize);
							
							// ownerRef.owner is this same recorder. The loop keeps retrying every
							// 150 ms after the error until cancel.
							ownerRef.owner.readError = true;
						}
						try {
							Thread.sleep(150);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
