/*
 * Shared, stateless placeholder returned in place of a skipped or rejected command; it has no wire
 * form, so toByteBuffer always throws.
 */
package jp.co.renviza.kt.command.alphanx;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

public class NullInstruction implements Instruction {
	private static final NullInstruction INSTANCE = new NullInstruction();

	public static Instruction getInstance() {
		return INSTANCE;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer aByteBuffer) {
		throw new UnsupportedOperationException();
	}

}
