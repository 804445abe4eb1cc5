/*
 * Interface for patterns that report themselves as a BitSet.
 */
package jp.co.renviza.kt.common;

import java.util.BitSet;

/**
 * パターンをビット列として返すインタフェースです。
 */
public interface Pattern
{
	public BitSet asBitSet();
}
