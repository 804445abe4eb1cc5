package jp.co.renviza.kt.media.nx;

import java.util.logging.Logger;

import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 音声送受信制御を行うC側関数を呼び出すためのインタフェースです。
 */
class NativeRtpJNI {

	private static final String DEBUG_LOG_FILE_NAME = "android-alphakt/baresip.log";
	private static final boolean IS_DEBUG_ENABLE = false;	///< true:デバグログ出力あり; false:デバグログ出力なし

	private static final Logger LOGGER = LoggerManager.getLogger("kt.media.nx");

	static {
		// speex is loaded ahead of the library holding these natives.
		try {
			System.loadLibrary("speex");
			System.loadLibrary("nativeRtp-ndk");
		} catch (UnsatisfiedLinkError e) {
			LOGGER.severe(Messages.FAILED_LOAD_LIBRARY.toString());
			// Rethrown so the class fails initialization. Per the JVM, any later use of this class
			// then throws NoClassDefFoundError rather than reaching a missing native.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * NativeRtp polls statusGet for INIT and STARTED transitions.
	 */
	public static final int UA_STAT_INIT = 0;  ///< Stop State
	public static final int UA_STAT_STARTED = 1;  ///< Start State
	/**
	 * STOPPING is neither INIT nor STARTED, so start and unbind throw, and stop, setMute and
	 * inbandToneSend do nothing.
	 */
	public static final int UA_STAT_STOPPING = 2;  ///< 停止処理中

	/**
	 * ポートをバインドします。
	 * @param port バインドするポート
	 * @return バインドされたポート
	 */
	public static native int bind(int port);

	/**
	 * ポートのバインドを解除します。
	 */
	public static native void unbind();

	/**
	 * 音声送受信を開始します。
	 * @param myIp 自局のIP
	 * @param senderSdp 相手のSDP
	 * @param receiverRtpPort 受信ポート
	 */
	public static native void audioStart(String myIp, String senderSdp, int receiverRtpPort);

	/**
	 * 音声送受信を停止します。
	 */
	public static native void audioStop();

	/**
	 * 音声送受信の状態を取得します。
	 * @return 状態（UA_STAT_INIT、UA_STAT_STARTED、UA_STAT_STOPPING）
	 */
	public static native int statusGet();

	/**
	 * ミュートするかどうかを設定します。
	 * @param isMute 1ならミュートする、0ならミュートしない
	 */
	public static native void setMute(int isMute);

	/**
	 * デバグログを出力するかどうかを設定します。
	 * @param isDebugEnable 1なら出力あり、0なら出力なし
	 * @param logFileName デバグログファイル名
	 */
	public static native void debugEnable(int isDebugEnable, String logFileName);

	/**
	 * Wavファイルキャッシュ生成の場所を設定します。
	 * @param path Wavファイルキャッシュを生成するディレクトリの絶対パス
	 */
	private static native void confPathSet(String path);

	/**
	 * Wavファイルキャッシュ生成の場所を設定します。
	 * @param path Wavファイルキャッシュを生成するディレクトリの絶対パス
	 * @throws NxAudioException pathがnullの場合に発生します。
	 */
	public static void setCacheDir(String path) {
		// Checked here because the native side receives the path unchecked.
		if(Utils.isNull(path)) {
			throw new NxAudioException(Messages.CANNOT_GET_CACHE_DIR_PATH.toString());
		}
		confPathSet(path);
	}

	/**
	 * DTMFを送信します。
	 * @param dtmf 送信するDTMF文字
	 */
	public static native void inbandDtmfSend(char dtmf);

	//------- speex preprocessor JNI setting--------------------

	///
	/// sampling rate , echo tail length and message params
	/// @param srmin Lower sampling freqency
	/// @param srmax Higher sampling freqency
	/// @param tailLength Echo canceler Tail length[ms]
	/// @param iJitterBufferMin Lower jitter buffer size
	/// @param iJitterBufferMax Higher jitter buffer size
	/// @param tos TOS
	/// @param isPrep speex preprocessor : 1; 0
	/// @param isAec echo canceller : 1; 0
	///
	public static native void conf(int srmin, int srmax,
			int tailLength, int iJitterBufferMin, int iJitterBufferMax,
			int tos, int isPrep, int isAec
			);


	///
	/// Speex audio process parameters
	///
	public static native void speexconf(
			int isDenoiseEnabled,	///< Denoise 1:ON 0:OFF
			int noiseSuppress,	///< Noise suppression dB
			int isDereverbEnabled,///< Dereverb 1:ON 0:OFF
			int isVADEnabled,	///< VAD 1:ON 0:OFF
			int vadProbStart,		///< Probability of vad at start [%]
			int vadProbContinue,	///< Probability of vad at continue [%]
			int isEchoSuppEnabled,///< Echo suppression 1:ON 0:OFF
			int echoSuppInactive,	///< Echo suppression - at inactive [dB]
			int echoSuppActive,	///< Echo suppression - at active [dB]
			int isAGCEnabled,	///< AGC 1:ON 0:OFF 
			int agcInc,			///< AGC gain increment
			int agcDec,			///< AGC gain decrement
			int agcMaxGain,		///< Maximum gain in dB 
			int agclevel			///< AGC target level
			);

	///
	///	set PLC On/Off
	///	@param isPlc 1 on , 0 off
	///
	public static native void setPlc(int isPlc);

    ///
    /// 受信側の音声信号処理を設定します。
    ///     @param rxdgain  : RECEIVE gain
    ///     @param rxeqmode : RECEIVE equalizer 0:off 1:on
    ///     @param rxeqgain : RECEIVE equalizer type
    ///     @param rxsc     : receive source convert 0:off 1:on
    public static native void setSsp(int rxdgain, int rxeqmode, int rxeqgain, int rxsc);
 
    ///
    /// 送信側の音声信号処理を設定します。
    ///     @param txdgain  : TRANSMIT gain
    ///     @param txeqmode : TRANSMIT equalizer 0:off 1:on
    ///     @param txeqgain : TRANSMIT equalizer type
    public static native void setSspTx(int txdgain, int txeqmode, int txeqgain);

    ///
    /// エコーサプレッサを設定します。
    ///    @param erle
    ///    @param tloss
    ///    @param rdelay
    ///    @param tdelay
    ///    @param rpth
    ///    @param tpth
    ///    @param tesreg
    ///    @param ecsmd    : 0:off 1:on
    public static native void setSspEcs(int erle, int tloss, int rdelay, int tdelay, 
    int rpth, int tpth, int tesreg, int ecsmd);


    ///
    /// AGCを設定します。
    ///     @param rmd
    ///     @param slev
    ///     @param agcmd   : agc mode 0:off 1:on
    public static native void setSspAgc(int rmd, int slev, int agcmd);
    
    ///
    ///  DCフィルタを設定します。
    ///  @param dcfilmd : 0:off 1:on
    ///   
    public static native void setSspDcfil(int dcfilmd);
}
