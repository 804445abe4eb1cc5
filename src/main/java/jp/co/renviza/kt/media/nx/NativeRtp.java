/*
 * Wraps the native RTP audio library in one process-wide object whose synchronized methods check
 * the native status (init or started) before they bind a port, start or stop audio, send in-band
 * DTMF or set mute. start reads the RTP receive port from the local SDP, runs the native
 * audioStart on a new maximum-priority thread, and polls every 10 ms until the native side reports
 * started. stop first shuts down any DTMF worker, then asks the native side to stop and polls
 * until it is back at init. DTMF strings go into a queue that an inner worker thread plays one
 * character at a time. setDaoFactory loads the terminal settings and pushes them to the native
 * layer through a fixed series of configuration calls.
 */
package jp.co.renviza.kt.media.nx;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.common.EachModelConfig;
import jp.co.renviza.kt.common.Pause;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 音声送受信制御を行うクラスです。
 */
public class NativeRtp {

	private static final Logger LOGGER = LoggerManager.getLogger("kt.media.nx");

	/**
	 * Initialization-on-demand holder: the JVM creates the single instance on the first
	 * getNativeRtp call, and class initialization makes that creation thread-safe.
	 */
	private static class NativeRtpHolder {
		private static final NativeRtp instance = new NativeRtp();
	}
	/**
	 * NativeRtpのインスタンスを取得します。
	 * 
	 * @return インスタンス
	 */
	public static NativeRtp getNativeRtp() {
		return NativeRtpHolder.instance;
	}

	/**
	 * Stays null until setDaoFactory is called; while it is null, init only logs and sends no
	 * settings to the native layer.
	 */
	private DaoFactory daoFactory = null;

	/**
	 * Set by start from the m=audio line of the local SDP and passed to audioStart.
	 */
	private int receiverRtpPort;
	/**
	 * Set only from the terminal configuration in init and passed to conf as the tos argument.
	 */
	private int rtpRtcpTos;
	/**
	 * Min and max are both fixed at 8000, so conf is always given a single sampling rate.
	 */
	private final int samplingRateMin = 8000;	///< sampling rate (Hz)
	private final int samplingRateMax = 8000;	///< sampling rate (Hz)
	/**
	 * Like the other non-final settings below, these defaults are overwritten by init before
	 * anything reaches the native layer, and only init ever sends them.
	 */
	private int jitterBufferMin = 5;			///< Jitter Buffer
	private int jitterBufferMax = 10;			///< Jitter Buffer

	/**
	 * Fixed at 1 and passed to conf as isPrep, so the Speex preprocessor is always requested.
	 */
	private final int isSpeexPreprocessorIncluded = 1;///< 1:Speex preprocessor enabled
	private int isDenoiseEnabled = 1;			///< 1:Denoise ON 0:Denoise OFF
	/**
	 * init derives isDenoiseEnabled from this value: 0 turns denoise off, and any other value
	 * turns it on.
	 */
	private int noiseSuppression = -15;			///< Noise suppression(dB)
	private int isDereverbEnabled = 1;			///< 1:Dereverb ON 0:Dereverb OFF
	private int isVADEnabled = 1;				///< 1:VAD ON 0:VAD OFF
	private int probabilityAtStartOfVAD = 35;	///< Probability at start of VAD(%)
	private int probabilityAtContinueOfVAD = 20;///< Probability at continue of VAD(%)
	private int isEchoSuppressionEnabled = 1;	///< 1:Echo suppression ON 0:Echo suppression OFF
	private int echoSuppressionAtInactive = -40;///< Echo suppression at inactive[dB]
	private int echoSuppressionAtActive = -15;	///< Echo suppression at active[dB]
	private int isAGCEnabled = 1;				///< 1:AGC ON 0:AGC OFF
	private int incrementOfAGC = 12;			///< The gain increment applied when the audio falls bellow target[dB]
	private int decrementOfAGC = -40;			///< The gain decrement of AGC[dB]
	private int maxGainOfAGC = 30;				///< The maximum gain value[dB]
	private int targetLevelOfAGC = 8000;		///< AGC Target level

	private int isSpeexAcousticEchoCancellerIncluded = 1;	///< 1:Speex acoustic echo canceller enabled
	
	// Echo canceler Tail length(ms)
	private int	   echoTailLength = 128;

	private int	   isPLCEnabled = 1;				// 1:PLC ON 0:PLC OFF

	private int	    rxGain = 0;
	private int	    isRxEQLEnabled = 0;
	private int	    rxEQLType = 0;
	private int	    txGain = 0;
	private int	    isTxEQLEnabled = 0;
	private int	    txEQLType = 0;

	/**
	 * Records whether this object has bound a port; bind and unbind read and write it only while
	 * they hold the instance lock.
	 */
	private boolean isBinded = false;

	/**
	 * ポートをバインドします。
	 * @param port バインドするポート
	 * @return バインドされたポート
	 * @throws NxAudioException ポートバインディングに失敗した場合に発生します。
	 */
	public synchronized int bind(int port) throws NxAudioException {
		// A call made while already bound, or while the native status is not init, skips the
		// native call and just returns the requested port. A successful return therefore does not
		// mean a bind took place.
		if (!isBinded) {
			if (NativeRtpJNI.statusGet() == NativeRtpJNI.UA_STAT_INIT) {
				// The native bind must return the same port; for example, bind(5004) succeeds only
				// if the native call returns 5004, and any other value throws.
				if (port != NativeRtpJNI.bind(port)) {
					throw new NxAudioException(Messages.PORT_BIND_FAILED.toString());
				}
				isBinded = true;
			}
		}
		
		return port;
	}

	/**
	 * ポートのバインドを解除します。
	 * @throws NxAudioException ポートバインド解除に失敗した場合に発生します。
	 * ポートのバインドを解除できるタイミングは、状態が接続されていない時のみです。
	 */
	public synchronized void unbind() throws NxAudioException {
		// If nothing is bound this does nothing. If a port is bound while audio is running or
		// stopping, it throws and leaves isBinded true, so the caller can stop and retry, as
		// NxAudio.unbind does.
		if (isBinded) {
			if (NativeRtpJNI.statusGet() == NativeRtpJNI.UA_STAT_INIT) {
				NativeRtpJNI.unbind();
				isBinded = false;
			} else {
				throw new NxAudioException(Messages.PORT_UNBIND_FAILED.toString());
			}
		}
	}

	private Thread thread;
	private String myIp;
	private String senderSDP;
	private String receiverSDP;
	/**
	 * 音声を送受信します。
	 * @param myIp 自局のIP
	 * @param senderSdp 相手のSDP
	 * @param receiverSdp 自局のSDP
	 * @throws NxAudioException 音声送受信を開始できる状態でない、受信SDPが不正な場合に発生します。
	 */
	public synchronized void start(String myIp, String senderSdp, String receiverSdp) throws NxAudioException {
		// Start is refused unless the native side is idle (init); a session that is running or
		// stopping makes it throw.
		if (NativeRtpJNI.statusGet() != NativeRtpJNI.UA_STAT_INIT) {
			throw new NxAudioException(Messages.INVALID_JNI_LIBRARY_STATUS.toString());
		}

		// The worker thread reads senderSDP and receiverRtpPort from these fields, so they must be
		// set before the thread is created.
		this.myIp = myIp;
		this.senderSDP = senderSdp;
		this.receiverSDP = receiverSdp;

		// receive sdpからRTP受信ポートを取得
		Pattern p = Pattern.compile("m=audio ([0-9]+)");
		Matcher matcher = p.matcher(receiverSDP);
		if (matcher.find()) {
			this.receiverRtpPort = Integer.parseInt(matcher.group(1));
		} else {
			throw new NxAudioException(Messages.INVALID_RECEIVE_SDP_FORMAT.toString());
		}

		// スレッド起動
		this.thread = new Thread() {
			public void run() {
				this.setPriority(Thread.MAX_PRIORITY);
				NativeRtpJNI.audioStart(myIp, senderSDP, receiverRtpPort);
			}
		};
		this.thread.start();
		// Polls every 10 ms while holding the instance lock until the native side reports started,
		// so the session is live when start returns. Interrupts during the sleep are ignored and
		// the loop keeps going.
		do {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		} while (NativeRtpJNI.statusGet() != NativeRtpJNI.UA_STAT_STARTED);
	}

	/**
	 * 音声送受信を停止します。音声送受信が動作していなければ何もしません。
	 * @throws NxAudioException
	 */
	public synchronized void stop() throws NxAudioException {
		// Acts only when audio is started; in init or stopping it returns at once.
		if (NativeRtpJNI.statusGet() == NativeRtpJNI.UA_STAT_STARTED) {
			// The DTMF worker is stopped and dropped before audioStop, so no tone is sent after
			// that, and the next inbandToneSend creates a new worker.
			if (Utils.isNotNull(this.inbandTone)) {
				this.inbandTone.stop();
				this.inbandTone = null;
			}

			NativeRtpJNI.audioStop();
			// Waits in 10 ms steps, still holding the instance lock, until the native side is back
			// at init.
			do {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			} while (NativeRtpJNI.statusGet() != NativeRtpJNI.UA_STAT_INIT);
		}
	}

	/**
	 * The worker is STARTING until it first finds an empty queue, RUNNING while it serves the
	 * queue, STOPPING once stop is requested, and STOPPED when its loop has exited.
	 */
	private enum InbandToneThreadStatus{ STARTING, RUNNING, STOPPING, STOPPED };
	/**
	 * Plays queued DTMF strings on one worker thread. msgq is shared with send and guarded by its
	 * own monitor, and status is guarded by statusLock. The string being played stays at the head
	 * of msgq until it finishes, so an empty queue seen in the middle of a string means send has
	 * cleared it.
	 */
	private class InbandTone {
		private Thread thread = null;
		private InbandToneThreadStatus status = InbandToneThreadStatus.STARTING;
		private final Object statusLock = new Object();
		List<DtmfMessage> msgq = new LinkedList<DtmfMessage>();
		
		private class DtmfMessage {
			private int signalLengthMs;	///< millisecond
			private int minPauseMs;		///< millisecond
			private String dials;
			
			public DtmfMessage(int signalLength, int minPause, String dials) {
				// Lengths arrive in 20 ms units; for example, signalLength 5 and minPause 3 give
				// 100 ms of tone and 60 ms of pause.
				this.signalLengthMs = signalLength * 20;
				this.minPauseMs = minPause * 20;
				this.dials = dials;
			}

			/**
			 * Copy constructor: the worker plays a copy of the queue head, so it can read it
			 * outside the msgq lock.
			 */
			public DtmfMessage(DtmfMessage another_msg) {
				this.signalLengthMs = another_msg.signalLengthMs;
				this.minPauseMs = another_msg.minPauseMs;
				this.dials = another_msg.dials;
			}
		}
		
		public InbandTone() {
			this.thread = new Thread() {
				@Override
				public void run() {
					// On each pass the loop exits if stopping is requested; otherwise it plays the
					// queue head or waits for an interrupt.
					while(true) {
						char ca;
						// 停止指示確認
						synchronized (statusLock) {
							if(status.equals(InbandToneThreadStatus.STOPPING)) {
								break;
							}
						}
						
						// 処理対象DTMF情報取得
						DtmfMessage dtmf_msg = null;
						synchronized (msgq) {
							// With an empty queue the worker sends silence ('\0') and then goes on
							// to wait.
							if(msgq.isEmpty()) {
								NativeRtpJNI.inbandDtmfSend('\0');
							} else {
								// The head is only read, not removed, so send sees a size of 1
								// when this is the only string, and a clear can still be detected.
								dtmf_msg = new DtmfMessage(msgq.get(0));
							}
						}
						
						if(Utils.isNull(dtmf_msg)) {
							// 処理待機状態を通知
							synchronized (statusLock) {
								// The first idle wait moves the status from STARTING to RUNNING,
								// which releases the constructor's wait.
								if(status.equals(InbandToneThreadStatus.STARTING)) {
									status = InbandToneThreadStatus.RUNNING;
								}
							}
							try {
								// Sleeps until send or stop interrupts it; the loop then checks
								// the stop flag and the queue again.
								Thread.sleep(Long.MAX_VALUE);
							} catch (InterruptedException e) {
							}
							continue;
						}
						
						// Holds the pause after the current character: a tone sets it to
						// minPauseMs, and a pause character sets it to its Pause duration plus
						// minPauseMs.
						long pause_msec = 0;
						dialLoop:
						for(int i = 0; i < dtmf_msg.dials.length(); i++) {
							// signal送信間に送信処理要求が来た場合、処理を中断する。
							synchronized (msgq) {
								// Checked before each character: if send has cleared the queue,
								// the worker sends silence and abandons the string.
								if(msgq.isEmpty()) {
									NativeRtpJNI.inbandDtmfSend('\0');
									break;
								}
							}
							
							ca = dtmf_msg.dials.charAt(i);
							switch(ca) {
							case '0':	case '1':	case '2':	case '3':
							case '4':	case '5':	case '6':	case '7':
							case '8':	case '9':	case 'A':	case 'B':
							case 'C':	case 'D':	case '#':	case '*':
								// DTMF文字送信
								NativeRtpJNI.inbandDtmfSend(ca);
								try {
									// The tone lasts signalLengthMs, and '\0' then ends it.
									Thread.sleep(dtmf_msg.signalLengthMs);
									NativeRtpJNI.inbandDtmfSend('\0');
									pause_msec = dtmf_msg.minPauseMs;
								} catch (InterruptedException e) {
									// An interrupt during a tone ends that tone early. If the
									// interrupt came from a newly queued string (queue not empty
									// and not stopping), playback goes on with the next character.
									NativeRtpJNI.inbandDtmfSend('\0');
									pause_msec = dtmf_msg.minPauseMs;
									// 送信中に中断要求または停止指示が来た場合、処理を中断する。
									synchronized (msgq) {
										if(msgq.isEmpty()) {
											break dialLoop;
										}
									}
									synchronized (statusLock) {
										if(status.equals(InbandToneThreadStatus.STOPPING)) {
											break dialLoop;
										}
									}
								}
								break;
							default:
								// Pauseのとき、sleepの期間を設定
								boolean isPause = false;
								// Looks the character up among the Pause constants; for example,
								// an entry with getMsec() of 1000 and a minPauseMs of 60 gives a
								// 1060 ms sleep.
								for (Pause pause : Pause.values()) {
									if(ca == pause.getDialChar()){
										pause_msec = pause.getMsec() + dtmf_msg.minPauseMs;
										isPause = true;
										break;
									}
								}
								// Any other char is logged and drops the rest of this string; the
								// worker keeps serving later strings.
								if(!isPause){
									LOGGER.warning(Messages.INVALID_INBAND_TONE_DIAL.toString());
									break dialLoop;
								}
								break;
							}
							// Sleep between characters; an interrupt here is ignored, and the
							// queue check before the next character decides whether to continue.
							try {
								Thread.sleep(pause_msec);
							} catch (InterruptedException e) {
							}
						}
						
						// 処理済みのDTMF情報を削除する
						synchronized (msgq) {
							if(!msgq.isEmpty()) {									
								msgq.remove(0);
							}
						}
					}
					
					// スレッド終了処理
					NativeRtpJNI.inbandDtmfSend('\0');
					synchronized (statusLock) {
						status = InbandToneThreadStatus.STOPPED;
					}
				}
			};
			this.thread.start();

			// スレッドが待機状態になるのを待つ。
			while(true) {
				synchronized (statusLock) {
					if(status.equals(InbandToneThreadStatus.RUNNING)) {
						break;
					}
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}

		/**
		 * An empty string clears the queue, which makes the string in play stop at its next check.
		 * The worker is interrupted only when the queue holds 0 or 1 entries: with one entry it
		 * was idle and needs waking, while with more it is already busy and will reach the new
		 * entry by itself.
		 */
		public void send(int signalLength, int minPause, String dials) {
			synchronized (msgq) {
				if(dials.length() == 0) {
					msgq.clear();
				} else {
					msgq.add(new DtmfMessage(signalLength, minPause, dials));
				}

				if(msgq.size() == 1 || msgq.size() == 0) {
					this.thread.interrupt();
				}
			}
		}
		
		/**
		 * Sets STOPPING and interrupts the worker under statusLock, then polls every 10 ms until
		 * the worker reports STOPPED, so this worker sends no more tones once stop returns.
		 */
		public void stop(){
			synchronized (statusLock) {
				this.status = InbandToneThreadStatus.STOPPING;
				this.thread.interrupt();
			}

			while(true){
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
				
				synchronized (statusLock) {
					if(this.status == InbandToneThreadStatus.STOPPED){
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Created on demand by inbandToneSend and cleared by stop.
	 */
	InbandTone inbandTone = null;

	/**
	 * DTMF送信を行います。
	 * @param signalLength 音声長(20ms単位)
	 * @param minPause 待機時間(20ms単位)
	 * @param dials DTMF文字列
	 * @throws NxAudioException
	 */
	public synchronized void inbandToneSend(int signalLength, int minPause, String dials) throws NxAudioException {
		// Ignored unless audio is started, so DTMF requested before start or after stop is
		// dropped.
		if(NativeRtpJNI.statusGet() == NativeRtpJNI.UA_STAT_STARTED){
			if(Utils.isNull(this.inbandTone)){
				this.inbandTone = new InbandTone();
			}
			this.inbandTone.send(signalLength, minPause, dials);
		}
	}

	/**
	 * ミュートするかどうかを設定します。音声送受信中以外の場合は設定を行いません。
	 * @param isMute ミュートするならtrue、しないならfalse
	 * @throws NxAudioException
	 */
	public synchronized void setMute(boolean isMute) throws NxAudioException {
		// Mute requests made outside a started session are dropped here; NxAudio keeps the value
		// and applies it again after start.
		if (NativeRtpJNI.statusGet() == NativeRtpJNI.UA_STAT_STARTED) {
			NativeRtpJNI.setMute(isMute ? 1 : 0);
		}
	}

	/**
	 * 端末設定を取得するためのオブジェクトを設定します。
	 * 設定されたDAOを用いて関連する設定を取得し、jniに設定します。
	 * @param daoFactory 端末設定を取得するためのオブジェクト
	 */
	public synchronized void setDaoFactory(DaoFactory daoFactory) {
		// Each call reads the configuration again and sends it to the native layer again.
		this.daoFactory = daoFactory;
		this.init();
	}

	/**
	 * daoを用いて設定を取得し、jniに設定します。DaoFactoryが未設定の場合は、ログを出力するのみです。
	 */
	private void init(){
		if(Utils.isNull(this.daoFactory)) {
			LOGGER.finest(Messages.UNSPECIFIED_DAO.toString());
		} else {
			// Reads the terminal configuration record with key 1.
			TerminalConfiguration terminalConfig = 
				this.daoFactory.getTerminalConfigurationDao().read(1);
	
			// Boolean settings are turned into 1 or 0 for the native API.
			isSpeexAcousticEchoCancellerIncluded = terminalConfig.isUseEchoCanceler() ? 1 : 0;
			echoTailLength = terminalConfig.getEchoCancelerTail();
			jitterBufferMin = terminalConfig.getJitterBufferMin();
			jitterBufferMax = terminalConfig.getJitterBufferMax();
			noiseSuppression = terminalConfig.getNoiseSuppress();
			isDenoiseEnabled = noiseSuppression != 0 ? 1 : 0;
			isDereverbEnabled = terminalConfig.isDereverb() ? 1 : 0;
			isVADEnabled = terminalConfig.isVad() ? 1 : 0;
			probabilityAtStartOfVAD = terminalConfig.getVadProbStart();
			probabilityAtContinueOfVAD = terminalConfig.getVadProbContinue();
			isEchoSuppressionEnabled = terminalConfig.isEchoSuppress() ? 1 : 0;
			echoSuppressionAtInactive = terminalConfig.getEchoSuppressInactive();
			echoSuppressionAtActive = terminalConfig.getEchoSuppressActive();
			isAGCEnabled = terminalConfig.isAgc() ? 1 : 0;
			incrementOfAGC = terminalConfig.getAgcIncrement();
			decrementOfAGC = terminalConfig.getAgcDecrement();
			maxGainOfAGC = terminalConfig.getAgcMaxGain();
			targetLevelOfAGC = terminalConfig.getAgcTargetLevel();
			isPLCEnabled = terminalConfig.isPlc() ? 1 : 0;
			rtpRtcpTos = terminalConfig.getRtpRtcpTos();
			rxGain = terminalConfig.getRxGain();
			isRxEQLEnabled = terminalConfig.isRxEqlEnabled() ? 1 : 0;
			rxEQLType = terminalConfig.getRxEqlType();
			txGain = terminalConfig.getTxGain();
			isTxEQLEnabled = terminalConfig.isTxEqlEnabled() ? 1 : 0;
			txEQLType = terminalConfig.getTxEqlType();
	
			// conf sets the rate, jitter buffer, TOS and module switches, and speexconf sets the
			// preprocessor values. After that come PLC and the receive and transmit signal
			// processing. Echo suppressor, AGC and DC filter settings come from EachModelConfig
			// constants, not from the terminal configuration.
			NativeRtpJNI.conf(samplingRateMin, samplingRateMax, echoTailLength, jitterBufferMin, jitterBufferMax,
					rtpRtcpTos, isSpeexPreprocessorIncluded, isSpeexAcousticEchoCancellerIncluded);
	
			NativeRtpJNI.speexconf(isDenoiseEnabled, noiseSuppression, isDereverbEnabled, isVADEnabled, probabilityAtStartOfVAD,
					probabilityAtContinueOfVAD, isEchoSuppressionEnabled, echoSuppressionAtInactive, echoSuppressionAtActive,
					isAGCEnabled, incrementOfAGC, decrementOfAGC, maxGainOfAGC, targetLevelOfAGC);
	
			NativeRtpJNI.setPlc(isPLCEnabled);
			NativeRtpJNI.setSsp(rxGain, isRxEQLEnabled, rxEQLType, EachModelConfig.RX_SRC_ENABLE.toInt());
			NativeRtpJNI.setSspTx(txGain, isTxEQLEnabled, txEQLType);
	
			NativeRtpJNI.setSspEcs(EachModelConfig.ESC_ERLE.toInt(), EachModelConfig.ESC_TLOSS.toInt(),
					EachModelConfig.ESC_RDELAY.toInt(), EachModelConfig.ESC_TDELAY.toInt(), EachModelConfig.ESC_RPTH.toInt(),
					EachModelConfig.ESC_TPTH.toInt(), EachModelConfig.ESC_TESREG.toInt(), EachModelConfig.ESC_ENABLE.toInt());
			NativeRtpJNI.setSspAgc(EachModelConfig.AGC_RMD.toInt(), EachModelConfig.AGC_SLEV.toInt(), EachModelConfig.AGC_ENABLE.toInt());
			NativeRtpJNI.setSspDcfil(EachModelConfig.DCFIL_ENABLE.toInt());
		}
	}
	/**
	 * Wavファイルキャッシュ生成の場所を設定します。
	 * @param path Wavファイルキャッシュを生成するディレクトリの絶対パス
	 * @throws NxAudioException pathがnullの場合に発生します。
	 */
	public synchronized void setCacheDir(String path) {
		// A null path makes NativeRtpJNI.setCacheDir throw NxAudioException before the native call
		// is made.
		NativeRtpJNI.setCacheDir(path);
	}
}
