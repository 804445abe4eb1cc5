package jp.co.renviza.kt.util;

/**
 * インスタンスを提供する。
 * 
 * インスタンス化が必要なオブジェクトを複数生成する場合に活用する。
 * @param <T> 対象オブジェクト
 */
public interface Provider<T> {

	/**
	 * オブジェクトを生成する。
	 */
	T newObject();

}
