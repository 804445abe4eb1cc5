package jp.co.renviza.kt.bean;

import jp.co.renviza.kt.util.Range;
import jp.co.renviza.kt.util.Utils;

/**
 * 端末定義情報
 */
public class TerminalConfiguration {
    // デフォルト値
    // リトライ間隔[sec]
    public static final int RETRY_INTERVAL = 60;
    // 内部NTT通信用ポート番号
    public static final int TCP_PORT_DEFAULT = 50000;
    // RTP/RTCPのTOS値
    public static final int RTP_RTCP_TOS = 184;
    // 10進番号指定なし
    public static final int TEN_UNSPECIFIED = 0;
    // 相手装置IPアドレス（NXLPアドレス）初期値
    public static final String ME_IP_ADDRESS_DEFAULT = "10.0.0.254";
    // 相手装置種別: NXSM
    public static final int ME_TYPE_NXSM = 1;
    // 相手装置種別: NXLP
    public static final int ME_TYPE_NXLP = 0;
    // ユーザID「MACアドレス」初期値
    public static final String USER_ID_DEFAULT = "000000000000";
    /**
     * ユーザID最大文字数
     */
    public static final int USER_ID_MAX_LENGTH = 12;
    // 受信イコライザ種別
    private static final int RX_EQL_TYPE = 0;
    // 送信イコライザ種別
    private static final int TX_EQL_TYPE = 0;
    // 受信ゲイン
    private static final int RX_GAIN_DEFAULT = 0;
    // 送信ゲイン
    private static final int TX_GAIN_DEFAULT = 0;
    // エコーサプレッサON/OFF
    private static final boolean IS_ECHO_SUPPRESS_DEFAULT = true;
    // Vadオン、オフ
    private static final boolean IS_VAD_DEFAULT = true;
    // VAD START START_Pobability
    private static final int VAD_PROB_START_DEFAULT = 35;
    // エコー抑圧用パラメータ
    private static final int ECHO_SUPPRESS_ACTIVE_DEFAULT = -15;
    // AGC ON/OFF 
    private static final boolean AGC_DEFAULT = true;
    // ターゲットとの差分が大きいとき、ゲイン増加量を上げるためのパラメータ
    private static final int AGC_INCREMENT_DEFAULT = 12;
    // ゲイン減少量
    private static final int AGC_DECREMENT_DEFAULT = -40;
    // 最大ゲイン
    private static final int AGC_MAX_GAIN_DEFAULT = 30;
    // 目標レベル
    private static final int AGC_TARGET_LEVEL_DEFAULT = 8000;
    // PLC ON/OFF
    private static final boolean PLC_DEFAULT = true;
    // 音声自動設定機能:ON
    private static final boolean IS_AUDIO_AUTO_CONFIG_DEFAULT = true;
    private static final boolean IS_DEREVERB_DEFAULT = true;
    // JitterBufferサイズ
    private static final int JITTER_BUFFER_MIN_DEFAULT = 5;
    // JitterBufferサイズ
    private static final int JITTER_BUFFER_MAX_DEFAULT = 10;
    // エコーキャンセラ フィルター長
    private static final int ECHO_CANCELER_TAIL_DEFAULT = 128;
    // エコー抑圧用パラメータ
    private static final int ECHO_SUPPRESS_INACTIVE_DEFAULT = -40;
    // VAD CONTINUE Probability
    private static final int VAD_PROB_CONTINUE_DEFAULT = 20;
    // ノイズ抑圧用パラメータ
    private static final int NOISE_SUPPRESS_DEFAULT = -15;
    /**
     * Both equalizers start disabled, yet rxEqlType and txEqlType are validated against 0 to 3
     * whatever their flag says.
     */
    private static final boolean IS_RX_EQL_ENABLED_DEFAULT = false;
    private static final boolean IS_TX_EQL_ENABLED_DEFAULT = false;

    /**
     * 10進番号
     */
    private int ten = TEN_UNSPECIFIED;
    /**
     * 内線番号
     */
    private String extensionNo = "";
    /**
     * MACアドレス
     */
    private String mac = "";
    /**
     * 自ネットワークアドレス
     */
    private String myNetworkAddress = "";
    /**
     * 機器種別
     */
    private int deviceType = 180;
    /**
     * 相手装置IPアドレス（NXLPアドレス）
     */
    private String meIpAddress = ME_IP_ADDRESS_DEFAULT;
    /**
     * 相手装置種別
     */
    private int meType = ME_TYPE_NXLP;
    /**
     * ユーザID「MACアドレス」
     */
    private String userId = USER_ID_DEFAULT;
    /**
     * リトライ間隔
     */
    private int retryInterval = RETRY_INTERVAL;
    /**
     * TCPポート番号
     */
    private int tcpPort = TCP_PORT_DEFAULT;
    /**
     * RTP RTCP TOS
     */
    private int rtpRtcpTos = RTP_RTCP_TOS;

    /**
     * Audio auto-configuration is on by default, and isValidate does not look at this flag.
     */
    private boolean isAudioAutoConfig = IS_AUDIO_AUTO_CONFIG_DEFAULT;
    /**
     * エコーキャンセラの使用フラグ:使用する
     */
    private boolean isUseEchoCanceler = true;
    /**
     * jitterのサイズ：無音コーデック用
     */
    private int jitterBufferSize = 0;
    /**
     * JitterBuffer最小サイズ: ms
     */
    private int jitterBufferMin = 5;
    /**
     * JitterBuffer最大サイズ: ms
     */
    private int jitterBufferMax = 10;
    /**
     *  ノイズ抑圧レベル
     */
    private int noiseSuppress = NOISE_SUPPRESS_DEFAULT;
    /**
     *  Enable/disable De-Reverb
     */
    private boolean isDereverb = IS_DEREVERB_DEFAULT;
    /**
     *  Enable/disable VAD_feature
     */
    private boolean isVad = IS_VAD_DEFAULT;
    /**
     *  VAD, Probability Start : Probability of entering speech mode (0-100)
     */
    private int vadProbStart = VAD_PROB_START_DEFAULT;
    /**
     *  VAD, Probability Continue : Probability of remaining in speech mode (0-100)
     */
    private int vadProbContinue = VAD_PROB_CONTINUE_DEFAULT;

    /**
     *  Enable/disable echo suppression
     */
    private boolean isEchoSuppress = IS_ECHO_SUPPRESS_DEFAULT;
    /**
     *  Typical suppression level during the inactive phases of the call (when the
            remote end is talking and the local user is silent);If you set echo_suppress_inactive as close as possible to echo_suppress without observing too much echo.
     */
    private int echoSuppressInactive = ECHO_SUPPRESS_INACTIVE_DEFAULT;
    /**
     *  Suppression level when active, i.e. when both users are talking simultaneously;
     */
    private int echoSuppressActive = ECHO_SUPPRESS_ACTIVE_DEFAULT;
    /**
     *  Enable/disable Automatic Gain Control (On case this adapted value is 'true')
     */
    private boolean agc = AGC_DEFAULT;
    /**
     *  Maximum increment of the gain per frame in dB
     */
    private int agcIncrement = AGC_INCREMENT_DEFAULT;
    /**
     *  Maximum decrement of the gain per frame in dB
     */
    private int agcDecrement = AGC_DECREMENT_DEFAULT;
    /**
     *  Maximum gain applied in dB.
     */
    private int agcMaxGain = AGC_MAX_GAIN_DEFAULT;
    /**
     * isValidate wants a target level from 1 to 32768; the default 8000 lies inside.
     */
    private int agcTargetLevel = AGC_TARGET_LEVEL_DEFAULT;
    
    /**
     *  エコーキャンセラ フィルター長
     */
    private int echoCancelerTail = ECHO_CANCELER_TAIL_DEFAULT;

    /**
     *  Enable Packet Loss Concealment
     */
    private boolean plc = PLC_DEFAULT;
 
    /**
     * Receive and transmit gains are each limited to -20 through 20 by isValidate, with 0 as the
     * default.
     */
    private int rxGain = RX_GAIN_DEFAULT;

    private boolean isRxEqlEnabled = IS_RX_EQL_ENABLED_DEFAULT;
    
    /**
     * The equalizer type is checked against 0 to 3 and starts at 0.
     */
    private int rxEqlType = RX_EQL_TYPE;
    
    private int txGain = TX_GAIN_DEFAULT;

    private boolean isTxEqlEnabled = IS_TX_EQL_ENABLED_DEFAULT;
    
    private int txEqlType = TX_EQL_TYPE;
    
    /**
     * RTP Port
     */
    private int rtpPort = 50002;

    /**
     * SW version
     */
    private String version = "";
    
    
    /**
     * 設定値チェック。
     */
    public static boolean isValidate(TerminalConfiguration thisObj) {
        // Every check is joined with &&, so evaluation stops at the first failing field and the
        // result gives no hint of which one failed; a null thisObj throws NullPointerException on
        // the first field read.
        return Range.contains(0, 999, thisObj.ten)
                && Utils.emptyIfNull(thisObj.meIpAddress).matches(
                        "^(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])$")
                && (thisObj.meType == ME_TYPE_NXLP || thisObj.meType == ME_TYPE_NXSM)
                // 相手装置ユーザID
                && Utils.emptyIfNull(thisObj.userId).matches("[0-9A-Fa-f]{" + USER_ID_MAX_LENGTH + "}")
                // リトライ間隔
                && Range.contains(10, 600, thisObj.retryInterval)
                // 内部NTT通信用ポート番号
                && Range.contains(1, 65535, thisObj.tcpPort)
                // RTP RTCP TOS
                && Range.contains(0, 255, thisObj.rtpRtcpTos)
                // エコーキャンセラ フィルター長
                && Range.contains(0, 60000, thisObj.echoCancelerTail)
                // 遅延吸収初期値
                && Range.contains(0, 100, thisObj.jitterBufferMin)
                // 遅延吸収最大値
                && Range.contains(0, 1000, thisObj.jitterBufferMax)
                // 遅延吸収初期値 <= 遅延吸収最大値
                && thisObj.jitterBufferMin <= thisObj.jitterBufferMax
                // Noise suppress
                && Range.contains(-255, 0, thisObj.noiseSuppress)
                // Probability Start
                && Range.contains(0, 100, thisObj.vadProbStart)
                // Probability Continue
                && Range.contains(0, 100, thisObj.vadProbContinue)
                // Echo Suppress_Inactive
                && Range.contains(-255, 0, thisObj.echoSuppressInactive)
                // Echo Suppress_Active
                && Range.contains(-255, 0, thisObj.echoSuppressActive)
                // Increment AGC
                && Range.contains(0, 255, thisObj.agcIncrement)
                // Decrement AGC
                && Range.contains(-255, 0, thisObj.agcDecrement)
                // Max Gain
                && Range.contains(0, 255, thisObj.agcMaxGain)
                // AGC target loudness 
                && Range.contains(1, 32768, thisObj.agcTargetLevel)
                // RX Gain
                && Range.contains(-20, 20, thisObj.rxGain)
                // RX_equalization Type
                && Range.contains(0, 3, thisObj.rxEqlType)
                // TX Gain
                && Range.contains(-20, 20, thisObj.txGain)
                // TX_equalization Type
                && Range.contains(0, 3, thisObj.txEqlType)
                // RTP Port 
                && Range.contains(1, 65535, thisObj.rtpPort);
    }

    /**
     * @return the ten
     */
    public int getTen() {
        return ten;
    }

    /**
     * @param ten the ten to set
     */
    public void setTen(int ten) {
        // None of the setters check their argument; an out-of-range value is stored as given and
        // is only rejected when isValidate is called.
        this.ten = ten;
    }

    /**
     * @return the extensionNo
     */
    public String getExtensionNo() {
        return extensionNo;
    }

    /**
     * @param extensionNo the extensionNo to set
     */
    public void setExtensionNo(String extensionNo) {
        this.extensionNo = extensionNo;
    }

    /**
     * @return the mac
     */
    public String getMac() {
        return mac;
    }

    /**
     * @param mac the mac to set
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * @return the myNetworkAddress
     */
    public String getMyNetworkAddress() {
        return myNetworkAddress;
    }

    /**
     * @param myNetworkAddress the myNetworkAddress to set
     */
    public void setMyNetworkAddress(String myNetworkAddress) {
        this.myNetworkAddress = myNetworkAddress;
    }

    /**
     * @return the deviceType
     */
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * @param deviceType the deviceType to set
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * @return the meIpAddress
     */
    public String getMeIpAddress() {
        return meIpAddress;
    }

    /**
     * @param meIpAddress the meIpAddress to set
     */
    public void setMeIpAddress(String meIpAddress) {
        this.meIpAddress = meIpAddress;
    }

    /**
     * @return the meType
     */
    public int getMeType() {
        return meType;
    }

    /**
     * @param meType the meType to set
     */
    public void setMeType(int meType) {
        // Only ME_TYPE_NXLP (0) or ME_TYPE_NXSM (1) passes isValidate.
        this.meType = meType;
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the retryInterval
     */
    public int getRetryInterval() {
        return retryInterval;
    }

    /**
     * @param retryInterval the retryInterval to set
     */
    public void setRetryInterval(int retryInterval) {
        // isValidate accepts 10 to 600 seconds; the default is 60.
        this.retryInterval = retryInterval;
    }

    /**
     * @return the tcpPort
     */
    public int getTcpPort() {
        return tcpPort;
    }

    /**
     * @param tcpPort the tcpPort to set
     */
    public void setTcpPort(int tcpPort) {
        // tcpPort and rtpPort are each checked against 1 to 65535; their defaults are 50000 and
        // 50002.
        this.tcpPort = tcpPort;
    }

    /**
     * @return the rtpRtcpTos
     */
    public int getRtpRtcpTos() {
        return rtpRtcpTos;
    }

    /**
     * @param rtpRtcpTos the rtpRtcpTos to set
     */
    public void setRtpRtcpTos(int rtpRtcpTos) {
        // TOS is checked against 0 to 255, one byte; the default is 184.
        this.rtpRtcpTos = rtpRtcpTos;
    }

    /**
     * jitterBufferSize starts at 0 and has no bound in isValidate, unlike jitterBufferMin and
     * jitterBufferMax.
     */
    public int getJitterBufferSize() {
        return jitterBufferSize;
    }

    public void setJitterBufferSize(int jitterBufferSize) {
        this.jitterBufferSize = jitterBufferSize;
    }

    public boolean isUseEchoCanceler() {
        return isUseEchoCanceler;
    }

    /**
     * setIsUseEchoCanceler and setUseEchoCanceler both write the same flag; the second pairs with
     * isUseEchoCanceler under JavaBeans naming for a property named useEchoCanceler.
     */
    public void setIsUseEchoCanceler(boolean isUseEchoCanceler) {
        this.isUseEchoCanceler = isUseEchoCanceler;
    }

    /**
     * @return the 端末側バージョン
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version バージョン
     */
    public void setVersion(String version) {
        this.version = version;
    }

	/**
	 * @return the echoCancelerTail
	 */
	public int getEchoCancelerTail() {
		return echoCancelerTail;
	}

	/**
	 * @param echoCancelerTail the echoCancelerTail to set
	 */
	public void setEchoCancelerTail(int echoCancelerTail) {
		this.echoCancelerTail = echoCancelerTail;
	}

	/**
	 * @return the jitterBufferMin
	 */
	public int getJitterBufferMin() {
		return jitterBufferMin;
	}

	/**
	 * @param jitterBufferMin the jitterBufferMin to set
	 */
	public void setJitterBufferMin(int jitterBufferMin) {
		this.jitterBufferMin = jitterBufferMin;
	}

	/**
	 * @return the jitterBufferMax
	 */
	public int getJitterBufferMax() {
		return jitterBufferMax;
	}

	/**
	 * @param jitterBufferMax the jitterBufferMax to set
	 */
	public void setJitterBufferMax(int jitterBufferMax) {
		this.jitterBufferMax = jitterBufferMax;
	}
	
    public int getNoiseSuppress() {
		return noiseSuppress;
	}

	public void setNoiseSuppress(int noiseSuppress) {
		this.noiseSuppress = noiseSuppress;
	}

	public boolean isDereverb() {
		return isDereverb;
	}

	public void setDereverb(boolean isDereverb) {
		this.isDereverb = isDereverb;
	}

	public boolean isVad() {
		return isVad;
	}

	public void setVad(boolean isVad) {
		this.isVad = isVad;
	}

	public int getVadProbStart() {
		return vadProbStart;
	}

	public void setVadProbStart(int vadProbStart) {
		this.vadProbStart = vadProbStart;
	}

	public int getVadProbContinue() {
		return vadProbContinue;
	}

	public void setVadProbContinue(int vadProbContinue) {
		this.vadProbContinue = vadProbContinue;
	}

    public boolean isEchoSuppress() {
		return isEchoSuppress;
	}

	public void setEchoSuppress(boolean isEchoSuppress) {
		this.isEchoSuppress = isEchoSuppress;
	}

	public int getEchoSuppressInactive() {
		return echoSuppressInactive;
	}

	public void setEchoSuppressInactive(int echoSuppressInactive) {
		this.echoSuppressInactive = echoSuppressInactive;
	}

	public int getEchoSuppressActive() {
		return echoSuppressActive;
	}

	public void setEchoSuppressActive(int echoSuppressActive) {
		this.echoSuppressActive = echoSuppressActive;
	}

	public boolean isAgc() {
		return agc;
	}

	public void setAgc(boolean agc) {
		this.agc = agc;
	}

	public int getAgcIncrement() {
		return agcIncrement;
	}

	public void setAgcIncrement(int agcIncrement) {
		this.agcIncrement = agcIncrement;
	}

	public int getAgcDecrement() {
		return agcDecrement;
	}

	public void setAgcDecrement(int agcDecrement) {
		this.agcDecrement = agcDecrement;
	}

	public int getAgcMaxGain() {
		return agcMaxGain;
	}

	public void setAgcMaxGain(int agcMaxGain) {
		this.agcMaxGain = agcMaxGain;
	}

	public int getAgcTargetLevel() {
		return agcTargetLevel;
	}

	public void setAgcTargetLevel(int agcTargetLevel) {
		this.agcTargetLevel = agcTargetLevel;
	}

	public void setUseEchoCanceler(boolean isUseEchoCanceler) {
		this.isUseEchoCanceler = isUseEchoCanceler;
	}

    public boolean isPlc() {
		return plc;
	}

	public void setPlc(boolean plc) {
		this.plc = plc;
	}

	public int getRxGain() {
	    return rxGain;
    }
	
	public void setRxGain(int rxGain) {
        this.rxGain = rxGain;
    }
	
	   public boolean isRxEqlEnabled() {
	        return isRxEqlEnabled;
	    }

	    public void setIsRxEqlEnabled(boolean isRxEqlEnabled) {
	        this.isRxEqlEnabled = isRxEqlEnabled;
	    }

	public int getRxEqlType() {
        return rxEqlType;
    }

    public void setRxEqlType(int rxEqlType) {
        this.rxEqlType = rxEqlType;
    }

	public int getTxGain() {
        return txGain;
    }
	
	public void setTxGain(int txGain) {
        this.txGain = txGain;
    }
	
    public boolean isTxEqlEnabled() {
         return isTxEqlEnabled;
     }

     public void setIsTxEqlEnabled(boolean isTxEqlEnabled) {
         this.isTxEqlEnabled = isTxEqlEnabled;
     }
	
	public int getTxEqlType() {
        return txEqlType;
    }

    public void setTxEqlType(int txEqlType) {
        this.txEqlType = txEqlType;
    }

	public boolean isAudioAutoConfig() {
		return isAudioAutoConfig;
	}

	public void setAudioAutoConfig(boolean isAudioAutoConfig) {
		this.isAudioAutoConfig = isAudioAutoConfig;
	}

    public int getRtpPort() {
        return rtpPort;
    }

    public void setRtpPort(int rtpPort) {
        this.rtpPort = rtpPort;
    }
	
}
