/*
 * Maps each enum constant to a value loaded once from the constants.properties resource beside
 * this class; a missing or unreadable resource throws ExceptionInInitializerError.
 */
package jp.co.renviza.kt.ui.app;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jp.co.renviza.kt.util.Utils;

/**
 * Android側のアプリケーションで定義される定数
 */
/* package */enum Constants {
	KT_OPERABLE_TIME;

	private static final Properties CONSTANTS;

	static {

		final InputStream inputStream = Constants.class.getResourceAsStream("constants.properties");
		if (Utils.isNull(inputStream)) {
			throw new ExceptionInInitializerError();
		}
		CONSTANTS = new Properties();
		try {
			CONSTANTS.load(inputStream);
		} catch (final IOException e) {
			throw new ExceptionInInitializerError();
		} finally {
			Utils.closeQuietly(inputStream);
		}
	}

	public long toLong() {
		// Long.decode accepts decimal, 0x hex or leading-zero octal text.
		return Long.decode(this.toString());
	}

	@Override
	public String toString() {
		return CONSTANTS.getProperty(this.name());
	}
}
