/*
 * Inbound command with no fields; its creator reads the two-byte information length and discards
 * it, and toByteBuffer throws.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

public class CongestionNotification implements Instruction {

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	public static class Creator implements Instruction.Creator {
		@Override
		public Instruction create(ByteBuffer buffer) {
			buffer.getShort();
			return new CongestionNotification();
		}
	}

}
