/*
 * Decodes an LCD clear command into an ERASE LcdInstruction whose value is a BitSet of the display
 * rows (0 to 3) to clear, taken from the low four bits of the first parameter byte; it cannot
 * itself be encoded.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;
import java.util.BitSet;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.common.LcdAttribute;

/**
 * LCD表示クリアコマンド。
 * 
 */
public class LcdDeleteControl implements Instruction {

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	/**
	 * LCD文字のクリアコマンドのバイナリを、出力文字の属性に変換するクラスです。
	 * 
	 */
	public static class Creator implements Instruction.Creator {

		@Override
		public Instruction create(ByteBuffer buffer) {
			byte[] parameter1 = new byte[256];
			BitSet deleteLine = new BitSet(4);
			int length = buffer.get() & 0x000000FF;
			buffer.get();
			// The length counts the skipped byte, so length − 1 parameter bytes are read into the
			// fixed 256-byte array. A length of 0 makes the count negative, and ByteBuffer.get
			// then throws IndexOutOfBoundsException.
			buffer.get(parameter1, 0, length - 1);

			deleteLine.clear();
			// 先頭パラメタの下位4ビットがクリア対象の行を表す。
			int targetLine = 0;
			// Example: a first parameter of 0x05 sets rows 0 and 2. Higher bits are ignored.
			for (; targetLine < 4; targetLine++) {
				if (((parameter1[0] >>> targetLine) & 0x01) == 1) {
					deleteLine.set(targetLine, true);
				}
			}
			// Row, begin and end are -1 because the row set alone defines what to clear.
			LcdInstruction instruance = new LcdInstruction(LcdAttribute.ERASE, deleteLine, -1, -1,
					-1);
			return instruance;
		}
	}
}
