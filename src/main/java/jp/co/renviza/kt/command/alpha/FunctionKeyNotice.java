/*
 * Encodes a function key notice as four bytes: the value 3, which matches the count of bytes after
 * it, the command code 0x23, the key number and the pressed information, and then flips the buffer
 * for reading.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

public class FunctionKeyNotice implements Instruction {
	private static final int COMMAND_CODE = 0x23;
	private int functionKeyNumber = 0;
	private int KeyPressedInformation = 0;

	public FunctionKeyNotice(int functionKeyNumber, int KeyPressedInformation) {
		this.functionKeyNumber = functionKeyNumber;
		this.KeyPressedInformation = KeyPressedInformation;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		buffer.put((byte) 3);
		buffer.put((byte) COMMAND_CODE);
		// The byte casts keep only the low eight bits, so a key number of 256 is written as 0.
		buffer.put((byte) functionKeyNumber);
		buffer.put((byte) KeyPressedInformation);
		((Buffer) buffer).flip();
		return buffer;
	}

}
