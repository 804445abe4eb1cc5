/*
 * Represents an inbound codec capability query with no fields. The nested Creator builds it by
 * consuming only the 2-byte length field, and toByteBuffer is not supported.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * 相手コーデック能力要求
 * 
 */
public class RtpSessionCapacityQuery implements Instruction {

	/**
	 * コンストラクタ
	 */
	public RtpSessionCapacityQuery() {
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
	 * 相手コーデック能力要求用ファクトリ
	 */
	public static class Creator implements Instruction.Creator {

		/**
		 * {@inheritDoc}
		 */
		public Instruction create(ByteBuffer buffer) {

			// 情報長を取得
			buffer.getShort();
			
			// 戻り値を作成
			return new RtpSessionCapacityQuery();
		}

	}
}
