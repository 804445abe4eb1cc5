/*
 * Decodes a four-byte command into a holder for a line state and a second raw parameter. After the
 * two leading bytes are skipped, PB1 is reduced to its low nibble and PB2 is kept whole. Both are
 * exposed through getters.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * TERMINAL-CALL-STATE-NOTICE<br>
 * <br>
 * 構造<br>
 * パラメータ１（bit3-0:回線状態）<br>
 * パラメータ２<br>
 * <br>
 */

public class TerminalCallStateNotice implements Instruction {

	private int status = 0;
	private int parameter2 = 0;

	public TerminalCallStateNotice(int status, int parameter2) {
		this.status = status;
		this.parameter2 = parameter2;
	}

	/**
	 * インスタンス生成
	 *
	 */
	public static class Creator implements Instruction.Creator {

		@Override
		public Instruction create(ByteBuffer buffer) {

			TerminalCallStateNotice newInstance = null;

			//先頭2バイトはskip
			buffer.get();
			buffer.get();

			int parameter1 = buffer.get() & 0xFF;
			int parameter2 = buffer.get() & 0xFF;

			// Only bits 3-0 of PB1 are kept, so the status is 0-15 and the upper nibble is
			// discarded. For example, 0xA7 gives 7.
			int status = parameter1 & 0x0F;

			newInstance = new TerminalCallStateNotice(status, parameter2);

			return newInstance;

		}
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		// 実装不要
		throw new UnsupportedOperationException();
	}

	public int getStatus() {
		return status;
	}

	public int getParameter2() {
		return parameter2;
	}

}
