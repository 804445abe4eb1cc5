package jp.co.renviza.kt.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * text段を正規表現でフィルタリングする。
 * <p>
 * The text as it would be after the edit must match the whole regex; otherwise the edit is
 * dropped.
 */
public class RegexInputFilter implements InputFilter {

	private final String regex;

	/**
	 * 正規表現を指定し、フィルタを生成する。
	 * @param regex 正規表現
	 */
	public RegexInputFilter(String regex) {
		this.regex = regex;
	}

	/**
	 * Returns null (keep the input as it is) when the result matches, and "" (drop the whole
	 * insertion) when it does not.
	 */
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Tests the text as it would be after dest[dstart, dend) is replaced by the input.
		StringBuilder sb = new StringBuilder(dest);
		sb.replace(dstart, dend, source.subSequence(start, end).toString());
		return sb.toString().matches(regex) ? null : "";
	}

}
