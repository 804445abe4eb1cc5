/*
 * Inbound command carrying a raw keyword; toByteBuffer throws, so it is only built from received
 * bytes.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

public class AuthenticationRequest implements Instruction {

	private byte[] rawKeyword = new byte[0];

	public AuthenticationRequest(byte[] raw) {
		this.rawKeyword = raw;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	public byte[] getKeyword() {
		return this.rawKeyword;
	}

	public static class Creator implements Instruction.Creator {
		@Override
		public Instruction create(ByteBuffer buffer) {
			int length = buffer.getShort() & 0x0000ffff;
			int dataStartPosition = buffer.position();

			byte[] keyString = new byte[length];
			buffer.get(keyString);

			buffer.position(dataStartPosition + length);
			return new AuthenticationRequest(keyString);
		}
	}

}
