/*
 * KeyType implementation offering the single constant KEY.
 */
package jp.co.renviza.kt.common;

/**
 * キーの種別を表す列挙型です。
 */
public enum MeetingKeyType implements KeyType {
	KEY;
}
