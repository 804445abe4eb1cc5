package jp.co.renviza.kt.common;

import java.util.BitSet;

/**
 * LEDの点灯パターン.
 * <p>
 * Each pattern is 16 slots of 125 ms (LedTimerTask's tick), so one period is 2 seconds; a set
 * bit lights the LED in that slot. The constants follow the ME lamp codes 0 to 6
 * (LineLampDisplay.toPattern).
 */
public enum BasicPattern implements Pattern
{
	/**
	 * 消灯
	 */
	OFF("0000000000000000"),
	/**
	 * 点灯
	 */
	ON("1111111111111111"),
	/**
	 * 点滅 (250 ms on, 250 ms off)
	 */
	FLASH("1100110011001100"),
	/**
	 * 低速点滅 (500 ms on, 500 ms off)
	 */
	SLOW_FLASH("1111000011110000"),
	/**
	 * 保留 (1 s on, 1 s off)
	 */
	HOLD("1111111100000000"),
	/**
	 * 自使用 (lit with a 250 ms wink)
	 */
	I_USE("1111111111111100"),
	/**
	 * 自保留 (two short flashes, then dark)
	 */
	I_HOLD("1100110000000000");

	private final BitSet bits = new BitSet();

	/**
	 * @param slots one '1' or '0' per slot, slot 0 first
	 */
	private BasicPattern(String slots)
	{
		for (int i = 0; i < slots.length(); i++) {
			if (slots.charAt(i) == '1') {
				bits.set(i);
			}
		}
	}

	/**
	 * Returns a copy, so a caller cannot change the pattern.
	 */
	public BitSet asBitSet()
	{
		return (BitSet) bits.clone();
	}
}
