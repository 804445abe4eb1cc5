/*
 * Decodes a four-byte command into a holder for a start flag and a command size. The creator skips
 * two bytes and takes the next two unsigned bytes as those values. Both are exposed through
 * getters.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * TERMINAL-INITIAL-DATA-START/STOP-NOTICE<br>
 * <br>
 * 構造<br>
 * パラメータ１：開始フラグ<br>
 * パラメータ２：TERMINAL-INITIAL-DATAのコマンド長<br>
 * <br>
 */

public class TerminalInitialDataStartStopNotice implements Instruction {

	private int startFlag = 0;
	private int iniCommandSize = 0;

	public TerminalInitialDataStartStopNotice(int startFlag, int iniCommandSize) {
		this.startFlag = startFlag;
		this.iniCommandSize = iniCommandSize;
	}

	/**
	 * インスタンス生成
	 *
	 */
	public static class Creator implements Instruction.Creator {

		@Override
		public Instruction create(ByteBuffer buffer) {

			TerminalInitialDataStartStopNotice newInstance = null;

			//先頭2バイトはskip
			buffer.get();
			buffer.get();

			// Both bytes are stored as read, in 0-255. The flag is not restricted to 0 or 1, and
			// the size is not checked against any buffer.
			int parameter1 = buffer.get() & 0xFF;
			int parameter2 = buffer.get() & 0xFF;

			newInstance = new TerminalInitialDataStartStopNotice(parameter1, parameter2);

			return newInstance;

		}

	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		// 実装不要
		throw new UnsupportedOperationException();
	}

	public int getStartFlag() {
		return startFlag;
	}

	public int getIniCommandSize() {
		return iniCommandSize;
	}

}
