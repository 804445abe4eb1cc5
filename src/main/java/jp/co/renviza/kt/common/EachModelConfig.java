/*
 * Reads settings that may differ per device model from a properties file loaded once when the
 * class initializes. Each constant looks up a key made of its name plus the device model, falls
 * back to its bare name, and the to* methods parse that text into the needed type. A missing file
 * or read failure aborts class initialization, so no constant can then be used.
 */
package jp.co.renviza.kt.common;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jp.co.renviza.kt.util.Utils;

/** 各モデル依存定数クラスです。 */
public enum EachModelConfig
{
	/** 近接センサのしきい値 */
	PROXIMITY_THRESHOLD,
	/** 近接センサのノイズ除去遅延時間 */
	PROXIMITY_DELAY,
	/** トーン音の減衰値 */
	TONE_ATTENUATION,

	/** RX音声出力制御有効 */
	RX_SRC_ENABLE,
	/** 保留音ファイルへのパス */
	HOLD_RESOURCE_PATH,
	/** 輻輳トーンファイル */
	CONGESTION_RESOURCE_PATH,
	/** デフォルトストリームタイプ */
	DEFAULT_AUDIO_STREAM_TYPE,
	/** WiFiのRSSI値を電話画面のLevel値に変換するためのオフセット値 */
	WIFI_RSSI_LEVEL_CONVERT_OFFSET,
	/** ビジー着信のストリームタイプをSTREAM_VOICE_CALLとする場合にtrue、STREAM_RINGの場合にfalse */
	USE_STREAM_VOICE_CALL_BUSY_INCOMING,

	/** エコーキャンセラのERLE */
	ESC_ERLE,
	/** エコーキャンセラのTLOSS */
	ESC_TLOSS,
	/** エコーキャンセラのRDELAY */
	ESC_RDELAY,
	/** エコーキャンセラのTDELAY */
	ESC_TDELAY,
	/** エコーキャンセラのRPTH */
	ESC_RPTH,
	/** エコーキャンセラのTPTH */
	ESC_TPTH,
	/** エコーキャンセラのTESREG */
	ESC_TESREG,
	/** エコーキャンセラの無効/有効設定 */
	ESC_ENABLE,

	/** オーディオスレッド再開時に各種処理の実施 */
	AUDIO_START_INTERRUPT_PROCESS,
	/** トーンを流す際にリッスン状態を変更するか */
	CAN_TONE_UPDATE_LISTEN,

	/** AGCのRMD */
	AGC_RMD,
	/** AGCのSLEV */
	AGC_SLEV,
	/** AGC機能の有効/無効設定 */
	AGC_ENABLE,
	/** DigitalFilter機能の有効/無効設定 */
	DCFIL_ENABLE,
	;

	private static final String PROPERTY_FILE_NAME = "each-model-config.properties";
	/**
	 * Assigned in the static block after the constants are built; only toString reads it, so that
	 * order works.
	 */
	private static final Properties CONSTANTS;	
	static {
		// The name has no leading slash, so it is resolved in this class's package.
		InputStream in = EachModelConfig.class.getResourceAsStream(PROPERTY_FILE_NAME);
		if (Utils.isNull(in)) {
			// .properties ファイルが無いのは致命的である
			throw new ExceptionInInitializerError();
		}
		CONSTANTS = new Properties();
		try {
			CONSTANTS.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError();
		} finally {
			Utils.closeQuietly(in);
		}
	}

	/** 定数名とモデル名を組み合わせたキー */
	private final String key = name() + "." + Build.MODEL;
	/** モデル別のキーが無い場合に検索する単純名称キー */
	private final String configName = name();

	@Override
	public String toString() {
		// For PROXIMITY_THRESHOLD on a model M, tries PROXIMITY_THRESHOLD.M, then
		// PROXIMITY_THRESHOLD; null if neither exists.
		return CONSTANTS.getProperty(key, CONSTANTS.getProperty(configName));
	}
	
	/** toStringの結果を実数値とみなしてfloatに変換して返します。 */
	public float toFloat() { return Float.parseFloat(toString()); }

	/** toStringの結果を整数値とみなしてlongに変換して返します。 */
	public long toLong() { return Long.decode(toString()); }

	/** toStringの結果を整数値とみなしてintに変換して返します。 */
	public int toInt() { return Integer.decode(toString()); }
	
	/** toStringの結果をストリームタイプ値とみなしてintに変換して返します。 */
	public int toAudioStreamType() {
		// The value must spell a constant name such as STREAM_MUSIC, else valueOf throws
		// IllegalArgumentException.
		AudioStreamType audioStreamType = AudioStreamType.valueOf(toString());
		return audioStreamType.toInt();
	}
	
	/** 値を単純な列挙型定数と判断して、明示的に型変換して返します。 */
	public <E extends Enum<E>> E toEnumConstant(Class<E> enumType) {
		// Throws IllegalArgumentException unless the value exactly matches a constant name of
		// enumType.
		return Enum.valueOf(enumType, toString());
	}

	/** 値をboolean値とみなして型変換して返します。 */
	public boolean toBoolean() { return Boolean.valueOf(toString()); }
}
