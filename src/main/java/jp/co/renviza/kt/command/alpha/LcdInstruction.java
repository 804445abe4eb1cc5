/*
 * Wraps one LcdString built from an attribute, its value, a row and begin and end indexes. The
 * Creators in this package produce it, and consumers read it through getLcdString; toByteBuffer
 * always throws. The value's type depends on the attribute in the Creators shown: Integer for
 * BLINK, Boolean for SWAP_COLORS and SHIFT_MODE, String for DISPLAY and BitSet for ERASE.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.common.LcdAttribute;
import jp.co.renviza.kt.common.LcdString;

/**
 * 実行命令。
 * 
 */
public class LcdInstruction implements Instruction {

	private LcdString lcdString = null;

	/**
	 * Arguments are reordered for LcdString, which takes the row and indexes first and the
	 * attribute and value last.
	 */
	public LcdInstruction(LcdAttribute lcdAttribute, Object arttributeValue, int lineNo,
			int beginIndex, int endIndex) {
		lcdString = new LcdString(lineNo, beginIndex, endIndex, lcdAttribute, arttributeValue);
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	public LcdString getLcdString() {
		return lcdString;
	}

	@Override
	public String toString() {
		return "LcdInstruction [lcdString=" + lcdString + "]";
	}
}
