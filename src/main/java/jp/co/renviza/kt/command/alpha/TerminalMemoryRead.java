/*
 * Decodes a four-byte command into a holder for two raw request bytes. The creator skips two
 * bytes, then reads the next two as unsigned values. The values are stored unchanged and exposed
 * through getters.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * TERMINAL-MEMORY-READ<br>
 * <br>
 * 構造<br>
 * パラメータ１／２←読み出し要求データ<br>
 * <br>
 */

public class TerminalMemoryRead implements Instruction {

	private int parameter1 = 0;
	private int parameter2 = 0;

	public TerminalMemoryRead(int parameter1, int parameter2) {
		this.parameter1 = parameter1;
		this.parameter2 = parameter2;
	}

	/**
	 * インスタンス生成
	 *
	 */
	public static class Creator implements Instruction.Creator {

		@Override
		public Instruction create(ByteBuffer buffer) {

			TerminalMemoryRead newInstance = null;

			//先頭2バイトはskip
			buffer.get();
			buffer.get();

			// Each byte is masked to 0-255, and the buffer ends four bytes past where the creator
			// started.
			int parameter1 = buffer.get() & 0xFF;
			int parameter2 = buffer.get() & 0xFF;

			newInstance = new TerminalMemoryRead(parameter1, parameter2);

			return newInstance;

		}

	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		// 実装不要
		throw new UnsupportedOperationException();
	}

	public int getParameter1() {
		return parameter1;
	}

	public int getParameter2() {
		return parameter2;
	}

}
