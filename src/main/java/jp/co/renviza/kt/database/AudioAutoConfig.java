/*
 * Fills a TerminalConfiguration's audio parameters from a per-model properties resource, falling
 * back to a default resource. The two-argument update loads the resource into the static CONSTANTS
 * and copies each key into a setter, and the three-argument update runs it and then writes the
 * configuration through the DAO. Both act only while the auto-config flag is set, and a completed
 * pass clears that flag even when loading failed, so parameters are applied once until the flag is
 * set again.
 */
package jp.co.renviza.kt.database;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

public class AudioAutoConfig {
	
	private static final String FORMAT_PROPERTY_FILE_NAME =
			"audio-%s.properties";
	private static final Logger LOGGER =
			LoggerManager.getLogger("kt.database");
	/**
	 * Holds the most recently loaded resource; each getProperties call replaces it.
	 */
	private static Properties CONSTANTS = null;
	
	/**
	 * For model X this looks for audio-X.properties beside this class, then
	 * audio-default.properties; if neither exists it throws IOException, which update catches and
	 * logs.
	 */
	private static void getProperties(String model) throws IOException {
		// 端末モデル毎の音声パラメータ取得
		InputStream inputStream = AudioAutoConfig.class.getResourceAsStream(String.format(
				FORMAT_PROPERTY_FILE_NAME, model));
		
		if (Utils.isNull(inputStream)) {
			// 個別設定のパラメータが取得できないならデフォルトパラメータを取得
			inputStream = AudioAutoConfig.class.getResourceAsStream(String.format(
					FORMAT_PROPERTY_FILE_NAME, "default"));
			if ( Utils.isNull(inputStream)) {
				throw new IOException();
			}
		}
		CONSTANTS = new Properties();
		try {
			CONSTANTS.load(inputStream);
		} catch (IOException e) {
			throw e;
		} finally {
			// The stream is closed whether or not load succeeds.
			Utils.closeQuietly(inputStream);
		}
	}
	
	/**
	 * The row is written only when auto-config was on at entry, and since the inner update clears
	 * the flag, the saved configuration has it off.
	 */
	public static void update(DaoFactory daoFactory,
			TerminalConfiguration configuration, String model) {
		if (configuration.isAudioAutoConfig()) {
			update(configuration, model);
			daoFactory.getTerminalConfigurationDao()
					.update(configuration);
		}
	}
	
	public static void update(TerminalConfiguration configuration, String model) {
		if (configuration.isAudioAutoConfig()) {
			try {
				// An absent or non-numeric key makes Integer.valueOf throw NumberFormatException,
				// which is not caught and leaves before the flag is cleared, while Boolean.valueOf
				// gives false for anything other than "true" in any case.
				getProperties(model);
				
				// エコーキャンセラー
				configuration.setUseEchoCanceler(
						Boolean.valueOf(
								CONSTANTS.getProperty("USE_ECHO_CANCELER")));
				configuration.setEchoCancelerTail(
						Integer.valueOf(
								CONSTANTS.getProperty("ECHO_CANCELER_TAIL")));
				
				// ジッタバッファ設定
				configuration.setJitterBufferMin(
						Integer.valueOf(
								CONSTANTS.getProperty("JITTER_BUFFER_MIN")));
				configuration.setJitterBufferMax(
						Integer.valueOf(
								CONSTANTS.getProperty("JITTER_BUFFER_MAX")));
				
				// 音声処理パラメータ設定
				// ノイズサプレス
				configuration.setNoiseSuppress(
						Integer.valueOf(
								CONSTANTS.getProperty("NOISE_SUPPRESS")));
				// リバーブ除去
				configuration.setDereverb(
						Boolean.valueOf(
								CONSTANTS.getProperty("DEREVERB")));
				// VAD
				configuration.setVad(
						Boolean.valueOf(
								CONSTANTS.getProperty("VAD")));
				configuration.setVadProbStart(
						Integer.valueOf(
								CONSTANTS.getProperty("VAD_PROB_START")));
				configuration.setVadProbContinue(
						Integer.valueOf(
								CONSTANTS.getProperty("VAD_PROB_CONTINUE")));
				// エコーサプレス
				configuration.setEchoSuppress(
						Boolean.valueOf(
								CONSTANTS.getProperty("ECHO_SUPPRESS")));
				configuration.setEchoSuppressInactive(
						Integer.valueOf(
								CONSTANTS.getProperty("ECHO_SUPPRESS_INACTIVE")));
				configuration.setEchoSuppressActive(
						Integer.valueOf(
								CONSTANTS.getProperty("ECHO_SUPPRESS_ACTIVE")));
				// AGC
				configuration.setAgc(
						Boolean.valueOf(
								CONSTANTS.getProperty("AGC")));
				configuration.setAgcIncrement(
						Integer.valueOf(
								CONSTANTS.getProperty("AGC_INCREMENT")));
				configuration.setAgcDecrement(
						Integer.valueOf(
								CONSTANTS.getProperty("AGC_DECREMENT")));
				configuration.setAgcMaxGain(
						Integer.valueOf(
								CONSTANTS.getProperty("AGC_MAX_GAIN")));
				configuration.setAgcTargetLevel(
						Integer.valueOf(
								CONSTANTS.getProperty("AGC_TARGET_LEVEL")));
				// Packet Loss Concealment(PLC)
				configuration.setPlc(
						Boolean.valueOf(
								CONSTANTS.getProperty("PLC")));
				
				// 通話音声設定
				configuration.setRxGain(
						Integer.valueOf(
								CONSTANTS.getProperty("RX_GAIN")));
				configuration.setIsRxEqlEnabled(
						Boolean.valueOf(
								CONSTANTS.getProperty("IS_RX_EQL_ENABLED")));
				configuration.setRxEqlType(
						Integer.valueOf(
								CONSTANTS.getProperty("RX_EQL_TYPE")));
				configuration.setTxGain(
						Integer.valueOf(
								CONSTANTS.getProperty("TX_GAIN")));
				configuration.setIsTxEqlEnabled(
						Boolean.valueOf(
								CONSTANTS.getProperty("IS_TX_EQL_ENABLED")));
				configuration.setTxEqlType(
						Integer.valueOf(
								CONSTANTS.getProperty("TX_EQL_TYPE")));
			} catch (IOException e) {
				// On a load failure the existing audio values stay as they were, and only a
				// warning is logged.
				LOGGER.warning(Messages.FAILED_LOAD_AUDIO_PARAMETER.toString());
			}
			configuration.setAudioAutoConfig(false);
		}
	}
}
