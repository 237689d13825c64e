/*
 * Holds recognition settings as strings with defaults: 16 kHz 16-bit audio, opus encoding at level
 * 7, the android_so file flag and realtime set to yes. The remaining fields start as null. The
 * public constants list the literal values meant for the audio format, encode, grammar type and
 * file flag fields. Each getter and setter reads or writes its field directly, with no checks,
 * except setGrammarData, which stores nothing.
 */
package com.velvalia.hcicloudui.recorder;

/**
 * Nothing here validates or combines the values; each getter returns whatever was last set, or the
 * default.
 */
public class JTAsrRecogParams {

	/**
	 * audioFormat值，音频格式，采样率16000，位深8Bit
	 */
	public static final String AUDIO_FORMAT_PCM16K8BIT = "pcm16k8bit";
	/**
	 * audioFormat值，音频格式，采样率16000，位深16Bit
	 */
	public static final String AUDIO_FORMAT_PCM_16K16BIT = "pcm16k16bit";
	/**
	 * audioFormat值，音频格式，采样率8000，位深8Bit
	 */
	public static final String AUDIO_FORMAT_PCM_8K8BIT = "pcm8k8bit";
	/**
	 * audioFormat值，音频格式，采样率8000，位深16Bit
	 */
	public static final String AUDIO_FORMAT_PCM_8K16BIT = "pcm8k16bit";

	/**
	 * encode值，音频编码格式，原始音频，不需要编码
	 */
	public static final String ENCODE_NONE = "none";

	/**
	 * encode值，音频编码格式，speex编码格式
	 */
	public static final String ENCODE_SPEEX = "speex";

	/**
	 * encode值，音频编码格式，opus编码格式
	 */
	public static final String ENCODE_OPUS = "opus";

	/**
	 * encode值，音频编码格式，ulaw编码格式
	 */
	public static final String ENCODE_ULAW = "ulaw";

	/**
	 * encode值，音频编码格式，alaw编码格式
	 */
	public static final String ENCODE_ALAW = "alaw";

	/**
	 * grammarType值，原始语法的类型，语法是WORDLIST格式
	 */
	public static final String GRAMMAR_TYPE_WORD_LIST = "wordlist";
	/**
	 * grammarType值，原始语法的类型，语法是JSGF格式
	 */
	public static final String GRAMMAR_TYPE_JSGF = "jsgf";
	/**
	 * grammarType值，原始语法的类型，使用GrammarID的方式进行识别
	 */
	public static final String GRAMMAR_TYPE_ID = "id";

	/**
	 * fileFlag值，none
	 */
	public static final String FILE_FLAG_NONE = "none";
	/**
	 * fileFlag值，android_so
	 */
	public static final String FILE_FLAG_ANDROID_SO = "android_so";

	// 数据路径
	private String dataPath = null;
	// 指定能力
	private String capKey = null;
	// 本地或云标识，可选none，android_so
	private String fileFlag = FILE_FLAG_ANDROID_SO;
	// 音频格式，可选pcm8k8bit,pcm8k16bit,pcm16k8bit,pcm16k16bit
	private String audioFormat = AUDIO_FORMAT_PCM_16K16BIT;
	// 音频编码格式，可选 none, speex, opus, ulaw, alaw
	private String encode = ENCODE_OPUS;
	// 编码等级
	private String encodeLevel = "7";

	// 原始语法的类型，可选wordlist,jsgf,id
	private String grammarType = null;
	// GRAMMAR_TYPE为id的时候使用的语法ID
	private String grammarId = null;
	// 说话内容
	private String domain = null;
	// 录音时长，单位秒
	private String maxSeconds = null;
	// 前端点延时
	private String vadHead = null;
	// 后端点延时
	private String vadTail = null;
	// 是否实时返回，默认yes
	private String realtime = "yes";
	// 是否返回标点
	private String addPunc = null;
	// 候选词个数
	private String candNum = null;
	// 音频来源
	private String isFile = null;

	/**
	 * 获取数据路径
	 */
	public String getDataPath() {
		return dataPath;
	}

	/**
	 * 设置数据路径
	 */
	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	/**
	 * 获取指定能力
	 */
	public String getCapKey() {
		return capKey;
	}

	/**
	 * 设置指定能力
	 */
	public void setCapKey(String capKey) {
		this.capKey = capKey;
	}

	/**
	 * 获取本地或云标识
	 */
	public String getFileFlag() {
		return fileFlag;
	}

	/**
	 * 设置本地或云标识
	 */
	public void setFileFlag(String fileFlag) {
		// Stored as given, with no check against the two file flag constants.
		this.fileFlag = fileFlag;
	}

	/**
	 * 获取音频格式
	 */
	public String getAudioFormat() {
		return audioFormat;
	}

	/**
	 * 设置音频格式
	 */
	public void setAudioFormat(String audioFormat) {
		// Stored as given, with no check against the four audio format constants.
		this.audioFormat = audioFormat;
	}

	/**
	 * 获取音频编码格式
	 */
	public String getEncode() {
		return encode;
	}

	/**
	 * 设置音频编码格式
	 */
	public void setEncode(String encode) {
		// Stored as given; any string replaces the opus default.
		this.encode = encode;
	}

	/**
	 * 获取编码等级
	 */
	public String getEncodeLevel() {
		return encodeLevel;
	}

	/**
	 * 设置编码等级
	 */
	public void setEncodeLevel(String encodeLevel) {
		// Kept as a string and never parsed here, so a non-numeric level is accepted.
		this.encodeLevel = encodeLevel;
	}

	/**
	 * 获取原始语法的类型
	 */
	public String getGrammarType() {
		return grammarType;
	}

	/**
	 * 设置原始语法的类型
	 */
	public void setGrammarType(String grammarType) {
		// No link is kept with grammarId; setting the type to id does not require a grammarId to
		// be set.
		this.grammarType = grammarType;
	}

	/**
	 * 获取语法ID
	 */
	public String getGrammarId() {
		return grammarId;
	}

	/**
	 * 设置语法ID
	 */
	public void setGrammarId(String grammarId) {
		this.grammarId = grammarId;
	}

	/**
	 * 获取说话内容
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * 设置说话内容
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * 获取最长录音时长
	 */
	public String getMaxSeconds() {
		return maxSeconds;
	}

	/**
	 * 设置最长录音时长
	 */
	public void setMaxSeconds(String maxSeconds) {
		// Kept as a string and not converted to a number here.
		this.maxSeconds = maxSeconds;
	}

	/**
	 * 获取前端点延时
	 */
	public String getVadHead() {
		return vadHead;
	}

	/**
	 * 设置前端点延时
	 */
	public void setVadHead(String vadHead) {
		this.vadHead = vadHead;
	}

	/**
	 * 获取后端点延时
	 */
	public String getVadTail() {
		return vadTail;
	}

	/**
	 * 设置后端点延时
	 */
	public void setVadTail(String vadTail) {
		this.vadTail = vadTail;
	}

	/**
	 * 获取是否实时返回
	 */
	public String getRealtime() {
		return realtime;
	}

	/**
	 * 设置是否实时返回
	 */
	public void setRealtime(String realtime) {
		// Replaces the yes default with any string, including null.
		this.realtime = realtime;
	}

	/**
	 * 获取是否返回标点
	 */
	public String getAddPunc() {
		return addPunc;
	}

	/**
	 * 设置是否返回标点
	 */
	public void setAddPunc(String addPunc) {
		this.addPunc = addPunc;
	}

	/**
	 * 获取候选词个数
	 */
	public String getCandNum() {
		return candNum;
	}

	/**
	 * 设置候选词个数
	 */
	public void setCandNum(String candNum) {
		this.candNum = candNum;
	}

	/**
	 * 获取音频来源
	 */
	public String getIsFile() {
		return isFile;
	}

	/**
	 * 设置语法数据，传入的值不会被保存
	 */
	public void setGrammarData(String grammarData) {

	}

	/**
	 * 设置音频来源
	 */
	public void setIsFile(String isFile) {
		this.isFile = isFile;
	}
}
