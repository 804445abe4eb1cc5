/*
 * Inclusive range check on Comparable values, either through the static contains or a Range built
 * by of. Both ends count, so contains(1, 5, 5) is true.
 */
package jp.co.renviza.kt.util;

/**
 * 比較可能な範囲指定
 * @param <T> 比較対象オブジェクト
 */
public class Range<T extends Comparable<? super T>> {
	
	public static <T extends Comparable<? super T>> boolean contains(T begin, T end, T obj) {
		return begin.compareTo(obj) <= 0 && end.compareTo(obj) >= 0;
	}
	
	public static <T extends Comparable<? super T>> Range<T> of(T begin, T end) {
		return new Range<T>(begin, end);
	}
	
	private final T begin;
	
	private final T end;
	
	private Range(T begin, T end) {
		this.begin = begin;
		this.end = end;
	}
	
	public boolean contains(T obj) {
		return contains(begin, end, obj);
	}

}
