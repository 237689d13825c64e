/*
 * Contract for a raw audio source driven as initRecorder, startRecorder, repeated readData,
 * stopRecorder, releaseRecorder.
 */
package com.velvalia.hcicloudsdk.recognize;

public interface AudioRecorder {
	/**
	 * 初始化录音机
	 * @return 如果返回负值，表示录音机初始化错误，如果是非负值，表示建议分段读取录音数据的地大小
	 */
	int initRecorder(String sessionCfg);

	void startRecorder();

	int readData(byte[] voiceBuffer, int offset, int length);
	
	void stopRecorder();

	void releaseRecorder();
}
