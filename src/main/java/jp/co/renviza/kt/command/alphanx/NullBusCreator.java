/*
 * Skips one unrecognised alpha-bus command by reading its 1-byte unsigned length and advancing
 * that many bytes; for example, length 3 skips the code and two parameters. Returns the shared
 * NullInstruction.
 */
package jp.co.renviza.kt.command.alphanx;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

class NullBusCreator implements Instruction.Creator {
	private static final NullBusCreator INSTANCE = new NullBusCreator();

	static Instruction.Creator getInstance() {
		return INSTANCE;
	}

	@Override
	public Instruction create(final ByteBuffer aByteBuffer) {
		final int length = aByteBuffer.get() & 0xFF;
		((Buffer) aByteBuffer).position(aByteBuffer.position() + length);
		return NullInstruction.getInstance();
	}
}
