/*
 * Enumerates scope states; the constants carry no data or methods.
 */
package jp.co.renviza.kt.command.softphone;

public enum Scope
{
	/**
	 * 重要度が低いこと
	 */
	DONT_CARE,
	/**
	 * 動的に収集対象が変化すること
	 */
	NEW,
	/**
	 * 事前に収集対象が指定されていること
	 */
	CAPTURED,
	INCOMING,
	/**
	 * 保留中スロットの状態
	 */
	HOLD,
}
