/*
 * Decodes a calendar-display command into an LcdInstruction for the CALENDAR attribute;
 * toByteBuffer only throws, and the fields here are set only by the constructor. Creator reads
 * four bytes: the command code, the parameter count, the control data and the display line.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;
import java.util.BitSet;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.common.LcdAttribute;

public class CalendarDisplayControl implements Instruction {

	/** カレンダー表示ON */
	public static final int CARENDER_DISPLAY_ON = 0x01;

	/** カレンダー表示のON/OFF */
	private int calendarDisplay = 0;

	/** カレンダー表示を行う行 */
	private int displayLine = 0;

	/**
	 * コンストラクタ
	 * 
	 * @param calendarDisplay
	 *            カレンダー表示のON/OFF
	 * @param displayLine
	 *            カレンダー表示を行う行
	 */
	public CalendarDisplayControl(int calendarDisplay, int displayLine) {
		this.calendarDisplay = calendarDisplay;
		this.displayLine = displayLine;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	/**
	 * カレンダー表示エリアのON/OFFを取得します。
	 * 
	 * @return カレンダー表示エリアのON/OFF
	 */
	public int getCalendarDisplay() {
		return this.calendarDisplay;
	}

	/**
	 * カレンダー表示を行う行を取得します。
	 * 
	 * @return カレンダー表示を行う行
	 */
	public int getDisplayLine() {
		return this.displayLine;
	}

	public static class Creator implements Instruction.Creator {

		@Override
		public Instruction create(ByteBuffer buffer) {
			// コマンドコードを読み飛ばす
			buffer.get();
			// パラメータ数を読み飛ばす
			buffer.get();
			// 表示制御データを読み出す
			final int data1 = buffer.get() & 0xff;
			// カレンダー表示項目を読み出す
			final int data2 = buffer.get() & 0xff;

			// Only bit 0 of the control byte counts: 0x03 gives 1 (shown) and 0x02 gives 0
			// (hidden).
			final int calendarDisplay = data1 & CARENDER_DISPLAY_ON;

			final int displayLine = data2;

			final BitSet resource = new BitSet(4);
			resource.set(displayLine);

			// The line byte is passed through unmasked, so it ranges from 0 to 255, and the last
			// two arguments are always -1.
			LcdInstruction lcdInstruction = new LcdInstruction(
					LcdAttribute.CALENDAR, calendarDisplay == 1, displayLine,
					-1, -1);

			return lcdInstruction;
		}
	}
}
