/*
 * Wraps a HashMap that returns a default value for absent keys. Entries are added by chaining
 * entry. unmodifiable then swaps in a read-only view, and any later entry call throws.
 */
package jp.co.renviza.kt.util;

import java.util.Collections;
import java.util.Map;

/**
 * Mapを管理し、初期化操作を提供する。
 * @param <K> キータイプ
 * @param <V> 値実装タイプ
 */
public class Mapper<K, V> {
	
	/**
	 * マッパーを作成する。
	 * @param <K> キータイプ
	 * @param <V> 値実装タイプ
	 * @param defaultValue 指定されたキーに含まれていない場合に返す、デフォルト値
	 */
	public static <K, V> Mapper<K, V> newMapper(V defaultValue) {
		return new Mapper<K, V>(defaultValue);
	}

	private Map<K, V> entries = null;

	private V defaultValue = null;
	
	Mapper(V defaultValue) {
		this.entries = Utils.newHashMap();
		this.defaultValue = defaultValue;
	}
	
	public Map<K, V> asMap() {
		return this.entries;
	}

	public Mapper<K, V> entry(K key, V value) {
		this.entries.put(key, value);
		return this;
	}

	public V get(Object key) {
		// A key that is present with a null value returns null, not the default.
		return !entries.containsKey(key) ? defaultValue : entries.get(key);
	}

	public Mapper<K, V> unmodifiable() {
		entries = Collections.unmodifiableMap(entries);
		return this;
	}
}
