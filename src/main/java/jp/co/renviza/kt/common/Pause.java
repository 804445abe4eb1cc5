/*
 * Maps each pause dial letter, p through x, to a wait of one to nine seconds in milliseconds.
 */
package jp.co.renviza.kt.common;

/**
 * ポーズのダイヤル文字と待ち時間(ミリ秒)
 */
public enum Pause
{
	SEC_1("p", 1000), SEC_2("q", 2000), SEC_3("r", 3000), SEC_4("s", 4000),
	SEC_5("t", 5000), SEC_6("u", 6000), SEC_7("v", 7000), SEC_8("w", 8000),
	SEC_9("x", 9000);

	private String dial = null;
	private int msec = 0;
	Pause(String dial, int msec) {
		this.dial = dial;
		this.msec = msec;
	}
	public String getDial() {
		return this.dial;
	}
	public char getDialChar() {
		// Each dial string is one letter, so its first char is the whole code.
		return this.dial.charAt(0);
	}
	public int getMsec() {
		return this.msec;
	}
}
