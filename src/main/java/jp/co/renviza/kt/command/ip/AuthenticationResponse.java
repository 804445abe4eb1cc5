/*
 * Outbound command that writes a code, a two-byte information length and the hash bytes into the
 * caller's buffer.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

public class AuthenticationResponse implements Instruction {

	private static final int COMMAND_CODE = 0x2104;

	private byte[] hash = new byte[0];

	public AuthenticationResponse(byte[] hash) {
		this.hash = hash;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer)  {
		buffer.putShort((short) COMMAND_CODE);
		int infomationLengthPosition = buffer.position();
		buffer.putShort((short) 0x00);
		int dataHeadPosition = buffer.position();
		buffer.put(this.hash);
		buffer.flip();
		buffer.position(infomationLengthPosition);
		buffer.putShort((short) (buffer.limit() - dataHeadPosition));
		return buffer;
	}

	public byte[] getHash() {
		return this.hash;
	}

}
