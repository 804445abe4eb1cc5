/*
 * Pairs tone frequencies with a rhythm pattern; the getter returns the stored array itself, so
 * changes through it alter this object.
 */
package jp.co.renviza.kt.common;

/**
 * トーン音の周波数とリズムパターンを持たせるためのクラスです。
 *
 */
public class ToneFrequency
{
	public enum Pattern
	{
		SINGLE, DOUBLE_SLOW, DOUBLE_FAST, TRIPLE, QUAD;
	}

	private double frequency[]= new double[0];
	private Pattern pattern= null;

	public ToneFrequency(double frequency[], Pattern pattern)
	{
		this.frequency= frequency;
		this.pattern= pattern;
	}

	public double[] getFrequency()
	{
		return frequency;
	}

	public Pattern getPattern()
	{
		return pattern;
	}
}
