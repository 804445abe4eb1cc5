/*
 * Reads an unsigned 2-byte length and moves the position that far beyond it (0x0100 skips 256
 * bytes). Returns the shared NullInstruction instead of a decoded command, so an unknown entry is
 * passed over.
 */
package jp.co.renviza.kt.command.alphanx;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

class NullSoftphoneCreator implements Instruction.Creator {
	private static final NullSoftphoneCreator INSTANCE = new NullSoftphoneCreator();

	static Instruction.Creator getInstance() {
		return INSTANCE;
	}

	@Override
	public Instruction create(final ByteBuffer aByteBuffer) {
		final int length = aByteBuffer.getShort() & 0xFFFF;
		((Buffer) aByteBuffer).position(aByteBuffer.position() + length);
		return NullInstruction.getInstance();
	}
}
