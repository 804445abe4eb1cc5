/*
 * Represents an inbound reset command with no fields. Only the nested Creator builds it, and
 * toByteBuffer is not supported.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * リセット
 * 
 */
public class Reset implements Instruction {

	/**
	 * コンストラクタ
	 */
	public Reset() {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException
	 *             このメソッドは利用できない。
	 */
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Reads and discards the 2-byte length field; it does not skip any body bytes the length
	 * announces.
	 */
	public static class Creator implements Instruction.Creator {

		/**
		 * {@inheritDoc}
		 */
		public Instruction create(ByteBuffer buffer) {
			// 情報長を取得
			buffer.getShort();

			// 戻り値を作成
			return new Reset();
		}
	}
}
