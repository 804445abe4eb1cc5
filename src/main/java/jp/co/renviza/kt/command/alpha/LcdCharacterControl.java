/*
 * Decodes a reverse-or-blink character control command from a byte buffer into an LcdInstruction;
 * it cannot itself be encoded, as toByteBuffer always throws. Creator reads a seven-byte frame:
 * two leading bytes it skips, then five parameter bytes. Bit fields of the first parameter choose
 * blink or reverse, on or off, and the blink count. The next parameters give the start row and
 * column, then a 16-bit character count. Positions outside rows 0 to 3 and columns 0 to 19, or a
 * count of zero, produce a NullInstruction and a warning.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;
import java.util.BitSet;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alphanx.NullInstruction;
import jp.co.renviza.kt.common.LcdAttribute;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * LCD文字表示制御コマンド（リバース/点滅）。
 * 
 */
public class LcdCharacterControl implements Instruction {

	/**
	 * 文字表示方法を表します。
	 * 
	 */
	public enum Mode {
		/**
		 * バックグランド/フォアグランド色を反転します。
		 */
		REVERSE,
		/**
		 * 指定回数、文字座標の位置の文字を表示/非表示をくりかえします。
		 */
		BLINK
	}

	/**
	 * リバースを意味する値。
	 */
	public static final int MODE_REVERSE = 1;

	/**
	 * 点滅を意味する値。
	 */
	public static final int MODE_BRINK = 0;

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
	 * LCD文字表示制御コマンドのバイナリを、出力文字の属性に変換するクラスです。
	 * 
	 */
	public static class Creator implements Instruction.Creator {

		private static final String LOG_INVALID_PARAMETER = "無効なパラメタです。";

		@Override
		public Instruction create(ByteBuffer buffer) {
			BitSet index = new BitSet(4);
			// The first two bytes are consumed unread. With fewer than seven bytes remaining,
			// ByteBuffer.get throws BufferUnderflowException.
			buffer.get();
			buffer.get();
			int parameter1 = buffer.get() & 0x000000FF;
			int parameter2 = buffer.get() & 0x000000FF;
			int parameter3 = buffer.get() & 0x000000FF;
			int parameter4 = buffer.get() & 0x000000FF;
			int parameter5 = buffer.get() & 0x000000FF;

			// Example: parameter1 0x0D is binary 1101, giving mode bit 1 (reverse), on/off bit 1
			// and blink count 1.
			int blinkHighLightMode = (parameter1 & 0x00000008) >> 3;
			int onoff = (parameter1 & 0x00000004) >> 2;
			int blinkCount = parameter1 & 0x00000003;
			int displayStartLine = parameter2;
			int displayStartColumn = parameter3;
			// The two bytes form a big-endian count; 0x00 followed by 0x05 gives 5.
			int characterLength = (parameter4 << 8) | parameter5;
			Instruction instance;

			if (displayStartLine < 0
					|| displayStartLine > 3
					|| displayStartColumn < 0
					|| displayStartColumn > 19
					|| characterLength < 1
					|| characterLength > 65535) {
				LoggerManager.getLogger("kt.command.alpha").warning(LOG_INVALID_PARAMETER);
				instance = NullInstruction.getInstance();
			} else {
				index.clear();
				index.set(displayStartLine, true);

				// When the on/off bit is 0, row, begin and end are all -1, and a blink count of -1
				// is stored as well.
				int begin = (onoff == 1) ? displayStartColumn : -1;
				int end = (onoff == 1) ? characterLength : -1;

				int lineNo = (onoff == 1) ? displayStartLine : -1;
				// A mode bit of 0 produces a BLINK attribute carrying the count; a mode bit of 1
				// produces SWAP_COLORS carrying a Boolean on/off flag.
				if (blinkHighLightMode == MODE_BRINK) {
					int i = (onoff == 1) ? blinkCount : -1;
					instance = new LcdInstruction(LcdAttribute.BLINK, i, lineNo, begin, end);
				} else {
					instance = new LcdInstruction(LcdAttribute.SWAP_COLORS, (onoff == 1) ? true : false,
							lineNo, begin, end);
				}
			}
			return instance;
		}
	}
}
