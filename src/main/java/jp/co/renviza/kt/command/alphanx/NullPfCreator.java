/*
 * Skips one unrecognised entry whose length is a 2-byte unsigned value, advancing that many bytes
 * past it (0x0010 skips 16), and returns the shared NullInstruction.
 */
package jp.co.renviza.kt.command.alphanx;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

class NullPfCreator implements Instruction.Creator {
	private static final NullPfCreator INSTANCE = new NullPfCreator();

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
