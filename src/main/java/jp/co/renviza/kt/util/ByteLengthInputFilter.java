/*
 * Android input filter that accepts an edit only when the resulting text, encoded in the given
 * charset, has a byte length within an inclusive range.
 */
package jp.co.renviza.kt.util;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * text段をバイトサイズでフィルタリングする。
 * <p>
 * 文の長さは、バイトサイズで判断。バイト長さの判断基準のキャラクタセットが要求される。
 */
public class ByteLengthInputFilter implements InputFilter {
	
	private final String charset;
	
	private final int begin;
	
	private final int end;

	/**
	 * バイトサイズ範囲を指定し、フィルタを生成する。
	 * @param charset 字セット
	 * @param begin バイト長さ最小範囲
	 * @param end バイト長さ最大範囲
	 */
	public ByteLengthInputFilter(String charset, int begin, int end) {
		this.charset = charset;
		this.begin = begin;
		this.end = end;
	}
	
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		char[] v = new char[end - start];
		TextUtils.getChars(source, start, end, v, 0);
		CharSequence rv = "";
		if (source instanceof Spanned) {
			String vv = new String(v);
			SpannableString sp = new SpannableString(vv);
			rv = sp;
			TextUtils.copySpansFrom((Spanned)source, start, end, null, sp, 0);
		} else {
			try {
				// Replaces dest[dstart, dend) with the new characters and measures the encoded
				// result against [begin, this.end]. The parameter end shadows the field. Outside
				// the range, or with an unknown charset, "" is returned and the input is dropped.
				// With Shift_JIS and a maximum of 4, typing あ after "ab" gives 4 bytes and is
				// kept, but a second あ would give 6.
				StringBuilder sb = new StringBuilder(dest);
				sb.replace(dstart, dend, new String(v));
				int len = sb.toString().getBytes(charset).length;
				if (Range.contains(begin, this.end, len)) {
					rv = new String(v);
				}
			} catch (UnsupportedEncodingException ex) {}
		}
		return rv;
	}

}
