package jp.co.renviza.kt.util;

/**
 * 任意なキーを提供する。
 * @param <K> キータイプ
 */
public interface Mappable<K> {
	
	/**
	 * キーを返す。
	 */
	K getKey();

}
