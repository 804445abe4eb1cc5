/*
 * Reads named settings from constants.properties beside this class, using each constant's name as
 * its key, loaded once at enum initialisation; a missing or unreadable resource fails
 * initialisation with ExceptionInInitializerError.
 */
package jp.co.renviza.kt.database;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Pattern;

import jp.co.renviza.kt.util.Utils;

enum Constants {
	BEST_EFFORT_ANDROID_TERMINAL_MODEL_REGEX;

	private static final Properties CONSTANTS;
	static {
		InputStream inputStream =
				Constants.class.getResourceAsStream("constants.properties");
		if (Utils.isNull(inputStream)) {
			throw new ExceptionInInitializerError();
		}
		CONSTANTS = new Properties();
		try {
			CONSTANTS.load(inputStream);
		} catch (IOException e) {
			throw new ExceptionInInitializerError();
		} finally {
			Utils.closeQuietly(inputStream);
		}
	}

	public int toInt() {
		// Integer.decode accepts decimal, 0x hex and leading-zero octal, so "0x10" gives 16 and
		// "010" gives 8.
		return Integer.decode(toString());
	}

	public Pattern toPattern() {
		return Pattern.compile(toString());
	}

	@Override
	public String toString() {
		// Returns the property value rather than the constant's name, or null when the key is
		// absent.
		return CONSTANTS.getProperty(name());
	}
}
