/*
 * Encodes a header-only response made of a command code and a length field. The buffer is flipped
 * and the length is then written back.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * ソフトウェア更新中を示す応答のコラボレーターです.
 *
 */
public class SoftwareUpdateEnd implements Instruction {

	private static final int COMMAND_CODE = 0x2105;

	public SoftwareUpdateEnd() {
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		buffer.putChar((char) COMMAND_CODE);
		int infomationLengthPosition = buffer.position();
		buffer.putChar((char) 0); // dummy
		
		((Buffer) buffer).flip();
		
		((Buffer) buffer).position(infomationLengthPosition);
		// Subtracting the 4 header bytes assumes the message starts at position 0. With no
		// payload, the limit is 4 and the length written is 0.
		buffer.putChar((char) (buffer.limit() - 4));
		
		return buffer;
	}
}
