/*
 * Decodes an LCD string display mode command into a SHIFT_MODE LcdInstruction with a Boolean
 * right-shift flag, start row, start column and character count; it cannot itself be encoded.
 * Creator skips two bytes, reads three parameter bytes and then a 16-bit count. Bit 0 of the first
 * parameter is the shift mode.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;
import java.util.BitSet;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alphanx.NullInstruction;
import jp.co.renviza.kt.common.LcdAttribute;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * LCDストリング表示モード設定コマンド。
 * 
 */
public class LcdModeControl implements Instruction {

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
	 * LCDストリング表示モード設定コマンドのバイナリを、出力文字の属性に変換するクラスです。
	 * 
	 */
	public static class Creator implements Instruction.Creator {

		private static final int LEFT_SHIFT_MODE_CLEAR = 0x00;

		private static final String LOG_INVALID_PARAMETER = "無効なパラメタです。";

		@Override
		public Instruction create(ByteBuffer buffer) {
			BitSet index = new BitSet(4);
			buffer.get();
			buffer.get();
			int parameter1 = (buffer.get() & 0x000000FF);
			int parameter2 = (buffer.get() & 0x000000FF);
			int parameter3 = (buffer.get() & 0x000000FF);

			int rightShiftMode = parameter1 & 0x00000001;
			int displayStartLine = parameter2;
			int displayStartColumn = parameter3;
			// getShort uses the buffer's byte order, big-endian unless it was changed. The mask
			// turns the value unsigned, so 0xFFFF becomes 65535 instead of −1.
			int characterLength = buffer.getShort() & 0x0000FFFF;
			Instruction instance;

			// The range checks apply only when the shift-mode bit is 1. With bit 0, row, column
			// and count pass through unchecked, so a row above 3 can reach the LcdInstruction.
			if ((rightShiftMode != LEFT_SHIFT_MODE_CLEAR)
					&& (displayStartLine < 0
							|| displayStartLine > 3
							|| displayStartColumn < 0
							|| displayStartColumn > 19
							|| characterLength < 1 || characterLength > 65535)) {
				LoggerManager.getLogger("kt.command.alpha").warning(LOG_INVALID_PARAMETER);
				instance = NullInstruction.getInstance();
			} else {
				index.clear();
				// The parameters were masked to 0 to 255, so the BitSet index is never negative.
				index.set(displayStartLine, true);
				int lineNo = displayStartLine;
				int begin = displayStartColumn;
				int end = characterLength;

				// The flag is true only for a shift-mode bit of 1. Example: parameter1 0x01 with
				// row 2, column 0 and count 10 gives true, row 2, begin 0 and end 10.
				instance = new LcdInstruction(LcdAttribute.SHIFT_MODE, rightShiftMode == 1 ? true
						: false, lineNo, begin, end);
			}
			return instance;
		}
	}
}
