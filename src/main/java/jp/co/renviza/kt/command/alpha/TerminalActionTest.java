/*
 * Decodes a four-byte command into a holder for a test kind and one parameter. The creator skips
 * two bytes, then reads each of the next two bytes as an unsigned value. Getters return the stored
 * values unchanged.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * TERMINAL-ACTION-TEST<br>
 * <br>
 * 構造<br>
 * パラメータ１←試験種別<br>
 * パラメータ２←パラメータ<br>
 * <br>
 */

public class TerminalActionTest implements Instruction {


	private int myTestKind = 0;
	private int parameter = 0;

	public TerminalActionTest(int myTestKind, int parameter) {
		this.myTestKind = myTestKind;
		this.parameter = parameter;
	}

	/**
	 * インスタンス生成
	 *
	 */
	public static class Creator implements Instruction.Creator {
		@Override
		public Instruction create(ByteBuffer buffer) {

			TerminalActionTest newInstance = null;

			//先頭2バイトはskip
			buffer.get();
			buffer.get();

			// Each byte is masked to 0-255 and stored without range checks, so any test kind value
			// is accepted.
			int myTestKind = buffer.get() & 0xFF;
			int parameter = buffer.get() & 0xFF;

			// コンストラクタを実行
			newInstance = new TerminalActionTest(myTestKind, parameter);

			return newInstance;

		}
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		// 実装不要
		throw new UnsupportedOperationException();
	}

	public int getMyTestKind() {
		return myTestKind;
	}

	public int getParameter() {
		return parameter;
	}

}
