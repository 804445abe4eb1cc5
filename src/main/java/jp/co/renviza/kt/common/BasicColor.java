package jp.co.renviza.kt.common;

/**
 * UNSPECIFIED stands for the LED being off, not for a missing color.
 */
public enum BasicColor implements Color
{
	/**
	 * LED消灯状態
	 */
	UNSPECIFIED,
	/**
	 * LED緑点灯
	 */
	GREEN, 
	/**
	 * LED赤点灯
	 */
	RED,
	/**
	 * LED橙点灯
	 */
	ORANGE;
}
