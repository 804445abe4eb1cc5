/*
 * Encodes a test data response as the command code, a fixed information length of 2, then one byte
 * each for mode and result. The buffer is flipped for reading.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * [2781H] テストデータ返送に対するコラボレーターです. <br />
 * テスト機能のみで使用します。<br />
 * 
 */
public class TestResponse implements Instruction {
	
	private static final int COMMAND_CODE = 0x2781;
	

	private int mode = 0;
	
	private int result = 0;

	public TestResponse(int mode, int result) {
		this.mode = mode;
		this.result = result;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		buffer.putShort((short) COMMAND_CODE);
		buffer.putShort((short) 2);
		
		// Only the low 8 bits of mode and result are written, so 0x1FF is sent as 0xFF.
		buffer.put((byte) mode);
		buffer.put((byte) result);
		
		((Buffer) buffer).flip();
		
		return buffer;
	}
}
