package jp.co.renviza.kt.common;

/**
 * Both DISABLED and DISABLED_CLEAR mean unusable, so a check for that must name both.
 */
public enum FunctionalStatus
{
	/**
	 * 利用不可
	 */
	DISABLED,
	/**
	 * 利用不可(クリア)
	 */
	DISABLED_CLEAR,
	/**
	 * ログオン中
	 */
	LOGGED_ON,
	/**
	 * ログオフ中
	 */
	LOGGED_OFF,
	/**
	 * 通話不可
	 */
	NOT_READY,
	/**
	 * 通話可
	 */
	READY,
	/**
	 * 登録作業(通話不可)
	 */
	WORK_NOT_READY,
	/**
	 * 登録作業(通話可)
	 */
	WORK_READY,
	/**
	 * 呼び出し不可
	 */
	CALL_INITIAL;
}
