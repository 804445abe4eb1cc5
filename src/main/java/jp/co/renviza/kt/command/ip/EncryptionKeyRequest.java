/*
 * Outbound command that writes a code, a two-byte information length and the open key bytes.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

public class EncryptionKeyRequest implements Instruction {

	private static final int COMMAND_CODE = 0x2443;

	private byte[] openKey = new byte[0];

	public EncryptionKeyRequest(byte[] openKey) {
		this.openKey = openKey;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer)  {
		// putChar writes the same two bytes putShort would, in the buffer's byte order. The length
		// is then filled in after flip, and the buffer is returned positioned just after the
		// length field.
		buffer.putChar((char) COMMAND_CODE);
		int infomationLengthPosition = buffer.position();
		buffer.putShort((short) 0x00);
		int dataHeadPosition = buffer.position();
		buffer.put(openKey);
		buffer.flip();
		buffer.position(infomationLengthPosition);
		buffer.putShort((short) (buffer.limit() - dataHeadPosition));
		return buffer;
	}

	public byte[] getOpenKey() {
		return this.openKey;
	}

}
