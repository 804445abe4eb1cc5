package jp.co.renviza.kt.common;

import java.util.List;

import jp.co.renviza.kt.util.Utils;

/**
 * 既存の定数を変更する際は、{@link #ordinal()}
 * に対する依存を考慮しなくてはならない。
 */
public enum BasicKeyType implements KeyType {
	/** 
	 * 不正なキーである。
	 */
	NONE,

	// -- Line Key 01-40
	LINE_KEY_01, LINE_KEY_02, LINE_KEY_03, LINE_KEY_04, LINE_KEY_05, 
	LINE_KEY_06, LINE_KEY_07, LINE_KEY_08, LINE_KEY_09, LINE_KEY_10, 
	LINE_KEY_11, LINE_KEY_12, LINE_KEY_13, LINE_KEY_14, LINE_KEY_15, 
	LINE_KEY_16, LINE_KEY_17, LINE_KEY_18, LINE_KEY_19, LINE_KEY_20, 
	LINE_KEY_21, LINE_KEY_22, LINE_KEY_23, LINE_KEY_24, LINE_KEY_25, 
	LINE_KEY_26, LINE_KEY_27, LINE_KEY_28, LINE_KEY_29, LINE_KEY_30,
	LINE_KEY_31, LINE_KEY_32, LINE_KEY_33, LINE_KEY_34, LINE_KEY_35,
	LINE_KEY_36, LINE_KEY_37, LINE_KEY_38, LINE_KEY_39, LINE_KEY_40,

	// -- Numeric Key 0-9
	DIAL_KEY_0, DIAL_KEY_1, DIAL_KEY_2, DIAL_KEY_3, DIAL_KEY_4, 
	DIAL_KEY_5, DIAL_KEY_6, DIAL_KEY_7, DIAL_KEY_8, DIAL_KEY_9,

	// --
	DIAL_KEY_ASTERISK, DIAL_KEY_SHARP, EXTENSION_KEY, ON_HOOK_KEY, OFF_HOOK_KEY,
	MIC_KEY, SPEAKER_KEY, FUNCTION_KEY, HOLD_KEY, MENU_KEY, CLEAR_KEY,
	VOLUME_DOWN_KEY, VOLUME_UP_KEY, ENTER_KEY, UP_ARROW_KEY, DOWN_ARROW_KEY,
	RIGHT_ARROW_KEY, LEFT_ARROW_KEY, HOOK_KEY;

	/**
	 * This must equal the number of LINE_KEY_ constants, because isLineKey probes 1 to 40 through
	 * valueOf(int), which throws on a missing name.
	 */
	private static final int LINE_KEY_NUM_MAX = 40;
	/** 
	 * Line Key の定数名は「LINE_KEY_xx」（xx は 01-40）となる。
	 * この文字列フォーマットと対象 {@link BasicKeyType} の個別回線キー種別を以て
	 * Line Key の正否を判定する。
	 */
	private static final String LINE_KEY_FORMAT = "LINE_KEY_%02d";
	private static final String DIAL_KEY_FORMAT = "DIAL_KEY_%s";

	/**
	 * 引数で指定したキーが回線キーであるかを返します。
	 * @param key
	 * @return boolean
	 */
	public static boolean isLineKey(BasicKeyType key) {
		// The loop starts at 1 because valueOf(0) yields EXTENSION_KEY, which is not a line key.
		for (int i = 1; i <= LINE_KEY_NUM_MAX; i++) {
			// A null key throws NullPointerException here.
			if (key.equals(valueOf(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 個別回線キーの表層文字列に対するキー種別を返す。
	 * その種別とは、個別回線キー種別である {@link BasicKeyType} が持つ文字列である。<br />
	 * 表層とは "LINE_KEY_01" などの文字列であり、個別回線キー種別の数値を
	 * {@link String#format(String, Object...)} を利用して二桁の文字列に変換した文字列との一致判定である。<br />
	 * また、0 の時は {@link BasicKeyType#EXTENSION_KEY} を返す。
	 * @param lkNo  LineKey
	 * @return
	 * {@link BasicKeyType key type} 個別回線キー種別(LINE_KEY_XX または EXTENSION_KEY)
	 * @throws IllegalArgumentException
	 */
	public static BasicKeyType valueOf(int lkNo) throws IllegalArgumentException {
		// 7 becomes "LINE_KEY_07"; a number outside 0 to 40, negatives included, has no constant
		// and valueOf(String) throws IllegalArgumentException.
		return lkNo == 0 ? BasicKeyType.EXTENSION_KEY : valueOf(String.format(LINE_KEY_FORMAT, lkNo));
	}

	/**
	 * ダイヤル入力文字に対するキー種別を返す。
	 * その種別とは、個別回線キー種別である {@link BasicKeyType} が持つ文字列である。
	 * 表層とは数字、記号であり、定義されている個別回線キー種別の名称に含まれる。
	 * @param dialCode
	 * @return
	 * {@link BasicKeyType key type} 個別回線キー種別(DIAL_KEY_X)
	 * @throws IllegalArgumentException
	 */
	public static BasicKeyType valueOf(char dialCode) throws IllegalArgumentException {
		// Digits map by name, so '5' gives DIAL_KEY_5; any other character, Pause letters
		// included, throws IllegalArgumentException.
		return dialCode == '*' ? DIAL_KEY_ASTERISK :
			   dialCode == '#' ? DIAL_KEY_SHARP : valueOf(String.format(DIAL_KEY_FORMAT, dialCode));
	}

	/**
	 * ダイヤル文字列の各文字に対するキー種別を順に返す。
	 * @param dialNumber
	 */
	public static List<BasicKeyType> dialValues(String dialNumber) throws IllegalArgumentException {
		// An empty string gives an empty list; one unmapped character aborts the whole call with
		// no partial list.
		List<BasicKeyType> dialKeys = Utils.newArrayList();
		for (int i = 0; i < dialNumber.length(); i++) {
			char dialCode = dialNumber.charAt(i);
			BasicKeyType dialKeyType = valueOf(dialCode);
			dialKeys.add(dialKeyType);
		}
		return dialKeys;
	}
}
