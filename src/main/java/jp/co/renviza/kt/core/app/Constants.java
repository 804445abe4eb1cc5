package jp.co.renviza.kt.core.app;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Pattern;

import jp.co.renviza.kt.util.Utils;

enum Constants {
	/**
	 * Wi-Fi RSSI の値を正規化する際に加算する値
	 */
	WIFI_RSSI_NORMALIZE_ADD_NUM,
	
	/**
	 * Wi-Fi 電波強度アラームの設定値
	 */
	WIFI_ALARM_FREQUENCY,
	
	/**
	 * Wi-Fi 電波強度アラームにおける再生メロディの ON タイミングと OFF のタイミングの長さ
	 */
	WIFI_ALARM_ONOFF_PERIOD,
	
	/**
	 * 自動オンフック機能の有効フラグ
	 */
	IS_AUTO_ONHOOK_ENABLED,
	
	/**
	 * 自動オンフック機能が有効な場合のタイマ値
	 */
	AUTO_ONHOOK_TIMER_MILLIS,
	;
	
	private static final Properties CONSTANTS;
	
	static { 
		// The file is looked up next to this class in its package. If it is missing or unreadable,
		// class initialization fails and no constant can be used.
		final InputStream input = Constants.class.getResourceAsStream("constants.properties");
		if (Utils.isNull(input)) {
			throw new ExceptionInInitializerError();
		}
		
		CONSTANTS = new Properties();
		try {
			CONSTANTS.load(input);
		} catch (IOException e) {
			throw new ExceptionInInitializerError();
		} finally {
			Utils.closeQuietly(input);
		}
	}
	
	/**
	 * この設定値を int 型に変換して返します。
	 */
	public int toInt() {
		// Accepts decimal, hex and octal forms: "0x10" gives 16 and "010" gives 8. A key missing
		// from the file passes null here and throws.
		return Integer.decode(toString());
	}
	
	/**
	 * この設定値を float 型に変換して返します。
	 */
	public float toFloat() {
		return Float.parseFloat(toString());
	}
	
	/**
	 * この設定値を long 型に変換して返します。
	 */
	public long toLong() {
		return Long.decode(toString());
	}
	
	/**
	 * この設定値を boolean 型に変換して返します。
	 */
	public boolean toBoolean() {
		// A missing key yields false instead of an exception.
		return Boolean.valueOf(toString());
	}
	
	/**
	 * この設定値をパターン文字列とみなしてコンパイルした {@link Pattern} オブジェクトを返します。
	 */
	public Pattern toPattern() {
		return Pattern.compile(toString());
	}
	
	/**
	 * この設定値を文字列で返します。
	 */
	@Override
	public String toString() {
		// Returns null when the properties file has no entry for this name.
		return CONSTANTS.getProperty(name());
	}
}
