/*
 * Decodes an LCD character display command into a DISPLAY LcdInstruction that carries the decoded
 * text at its start row and column; it cannot itself be encoded. The frame holds a length byte,
 * one skipped byte, three parameter bytes and then length minus 4 data bytes. Bit 6 of the first
 * parameter selects the mode. When it is 0, the data is Shift_JIS text cut at the first NUL, and
 * each yen byte is rewritten together with the byte before it into the full-width 円 character.
 * When it is 1, the data holds packed digits, two per byte. A bad length or position yields a
 * NullInstruction.
 */
package jp.co.renviza.kt.command.alpha;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alphanx.NullInstruction;
import jp.co.renviza.kt.common.LcdAttribute;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * LCD文字表示コマンド。
 * 
 */
public class LcdCharacterDisplay implements Instruction {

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
	 * LCD文字表示コマンドのバイナリを、出力文字の属性に変換するクラスです。
	 * 
	 */
	public static class Creator implements Instruction.Creator {

		private static final String LOG_PARAMETER_INVALID = "コマンドのパラメタが無効です。";

		private static final String LOG_UNSUPPORTED_ENCODING = "文字のエンコーディングがサポートされていません。";

		/**
		 * Any yen byte after the first data byte is overwritten, together with the byte before it,
		 * by the two Shift_JIS bytes of 円.
		 */
		private static final byte YEN_CODE = (byte) 0xFD;

		/**
		 * Maps a 4-bit nibble to a dial character. Nibbles 0 and 0x0D to 0x0F are absent, so they
		 * produce no output.
		 */
		private static final Map<Integer, String> BCD_MAP = new HashMap<Integer, String>();

		static {
			BCD_MAP.put(0x01, "1");
			BCD_MAP.put(0x02, "2");
			BCD_MAP.put(0x03, "3");
			BCD_MAP.put(0x04, "4");
			BCD_MAP.put(0x05, "5");
			BCD_MAP.put(0x06, "6");
			BCD_MAP.put(0x07, "7");
			BCD_MAP.put(0x08, "8");
			BCD_MAP.put(0x09, "9");
			BCD_MAP.put(0x0A, "0");
			BCD_MAP.put(0x0B, "*");
			BCD_MAP.put(0x0C, "#");
		}

		@Override
		public Instruction create(ByteBuffer buffer) throws UnsupportedEncodingException {
			BitSet index = new BitSet(4);
			// The length counts the skipped byte, the three parameters and the data. Below 4 the
			// data length would be negative.
			int length = buffer.get() & 0x000000FF;
			if (length < 4) {
				LoggerManager.getLogger("jp.co.renviza.kt.command.alpha").warning(
						LOG_PARAMETER_INVALID);
				return NullInstruction.getInstance();
			}
			buffer.get();
			int parameter1 = buffer.get() & 0x000000FF;
			int parameter2 = buffer.get() & 0x000000FF;
			int parameter3 = buffer.get() & 0x000000FF;
			byte[] parameter4 = new byte[length - 4];
			buffer.get(parameter4, 0, length - 4);
			int characterMode = (parameter1 & 0x00000040) >> 6;
			int displayStartLine = parameter2;
			int displayStartColumn = parameter3;

			String stringData;
			if (characterMode == 0x00) {
				// len ends at the index of the first NUL or at the data length. A yen byte after a
				// NUL is neither detected nor rewritten.
				int len = 0;
				boolean hasYenCode = false;
				for (; len < parameter4.length; len++) {
					hasYenCode |= (parameter4[len] == YEN_CODE);
					if (parameter4[len] == 0x00) {
						// NULが来たらもう有効なデータはない。
						break;
					}
				}
				try {
					// Example: six bytes starting with two non-blank bytes at column 5 are copied
					// to tmp[14..19] and shown from column 0. Because len then becomes 20, all 20
					// bytes are decoded, including any that follow a NUL.
					if (hasYenCode && parameter4.length >= 2 && parameter4[0] != ' ' &&
						parameter4[1] != ' ' && displayStartColumn >= 2 &&
						parameter4.length <= 20) {
						// 20桁のブランク行に右詰めで配置し、行頭から表示する。
						byte[] tmp = new byte[20];
						Arrays.fill(tmp, (byte) ' ');
						System.arraycopy(parameter4, 0, tmp, 20
								- parameter4.length, parameter4.length);
						displayStartColumn = 0;
						parameter4 = tmp;
						len = tmp.length;
					}
					// param4 is the same array as parameter4, so the left shift below is visible
					// to every later check in the loop.
					byte[] param4 = parameter4;
					for (int i = 0; i < len; i++) {
						// The condition i > 0 leaves a yen byte at index 0 unchanged, because it
						// has no preceding byte to pair with.
						if (i > 0 && parameter4[i] == YEN_CODE) {
							// YENを含む行の先頭に2ブランクがある場合は1バイト左に詰め、
							// YENとその直前の1バイトを全角の円マークに置き換える。
							final int start = displayStartLine * 20
									+ displayStartColumn;
							final int removeOffset = ((start + i) / 20)
									* 20 - start;

							// removeOffset is negative when the yen sits on the first row and that
							// row starts past column 0, so no shift happens there. Otherwise, two
							// blanks at the row start move bytes removeOffset+1 to i-1 one place
							// left, and then i-1 and i take the 円 bytes.
							if (removeOffset >= 0 && removeOffset + 1 < parameter4.length
									&& parameter4[removeOffset] == ' '
									&& parameter4[removeOffset + 1] == ' ') {
								for (int j = removeOffset; j < i - 1; j++) {
									param4[j] = param4[j + 1];
								}
							}
							byte[] yen = new String("円").getBytes("SJIS");
							param4[i - 1] = yen[0];
							param4[i] = yen[1];
						}
					}
					// An unavailable Shift_JIS charset leads to the catch below, which returns a
					// NullInstruction instead of propagating the exception.
					stringData = new String(param4, 0, len, "SJIS");
				} catch (UnsupportedEncodingException e) {
					LoggerManager.getLogger("jp.co.renviza.kt.command.alpha")
							.warning(LOG_UNSUPPORTED_ENCODING);
					return NullInstruction.getInstance();
				}
			} else {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < parameter4.length; i++) {
					// Masking after the shift removes the sign extension of negative bytes.
					// Example: 0x1A appends "1" then "0".
					int temp = (parameter4[i] >>> 4) & 0x0000000F;
					if (BCD_MAP.get(temp) != null) {
						sb.append(BCD_MAP.get(temp));
					}
					temp = parameter4[i] & 0x0000000F;
					if (BCD_MAP.get(temp) != null) {
						sb.append(BCD_MAP.get(temp));
					}
				}
				stringData = new String(sb);
			}

			Instruction instance;
			// The check runs after the data has been consumed. The right-align branch may already
			// have set the column to 0.
			if (displayStartLine < 0
					|| displayStartLine > 3
					|| displayStartColumn < 0
					|| displayStartColumn > 19) {
				LoggerManager.getLogger("jp.co.renviza.kt.command.alpha").warning(
						LOG_PARAMETER_INVALID);
				instance = NullInstruction.getInstance();
			} else {
				index.clear();
				index.set(displayStartLine, true);

				int lineNo = displayStartLine;
				int begin = displayStartColumn;
				// An end of -1 means no end index; the text length alone bounds the display.
				int end = -1;
				instance = new LcdInstruction(LcdAttribute.DISPLAY, stringData, lineNo, begin, end);
			}
			return instance;
		}
	}
}
