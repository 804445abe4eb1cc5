/*
 * Inbound command carrying an encryption key as raw bytes; toByteBuffer throws.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

public class EncryptionKeyNotification implements Instruction {

	private byte[] encryptionKey = new byte[0];

	public EncryptionKeyNotification(byte[] encryptionKey) {
		this.encryptionKey = encryptionKey;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	public byte[] getEncryptionKey() {
		return this.encryptionKey;
	}

	public static class Creator implements Instruction.Creator {
		@Override
		public Instruction create(ByteBuffer buffer) {
			// The key is the whole data part: every byte counted by the length field is copied, so
			// a length of 0 gives an empty key.
			int length = buffer.getShort() & 0x0000ffff;
			int dataStartPosition = buffer.position();

			byte[] encryptionKey = new byte[length];
			buffer.get(encryptionKey);

			buffer.position(dataStartPosition + length);
			return new EncryptionKeyNotification(encryptionKey);
		}
	}

}
