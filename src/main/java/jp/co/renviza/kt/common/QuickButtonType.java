package jp.co.renviza.kt.common;

/**
 * QUICKボタンで使用されるボタンの識別子を表す列挙型です。
 * 
 */
public enum QuickButtonType {
	/** どのボタンも選択されていない状態。 */
	NONE,
	/** 発信履歴(日付順). */
	OUTGOING_HISTORY_BY_DATE,
	/** 発信履歴(頻度順). */
	OUTGOING_HISTORY_BY_FREQUENCY,
	/** 着信履歴(日付順). */
	INCOMING_HISTORY_BY_DATE,
	/** 着信履歴(頻度順). */
	INCOMING_HISTORY_BY_FREQUENCY,
	/** お気に入りリスト. */
	FAVORITE,
	/** システム設定. */
	SYSTEM_SETTING;

	/**
	 * 履歴系の種別であるかを返す
     * @param type QuickButtonType
	 * @return true(一致する) | false (一致しない)
	 */
	public static boolean isHistory(QuickButtonType type) {
		// A null type throws NullPointerException; NONE, FAVORITE and SYSTEM_SETTING return false.
		switch(type) {
		case OUTGOING_HISTORY_BY_DATE:
		case OUTGOING_HISTORY_BY_FREQUENCY:
		case INCOMING_HISTORY_BY_DATE:
		case INCOMING_HISTORY_BY_FREQUENCY: return true;
		default:
			return false;
		}
	}
}
