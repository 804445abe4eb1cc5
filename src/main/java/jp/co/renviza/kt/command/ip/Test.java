/*
 * Decodes a test message made of a one-byte mode and a reserved byte. It then jumps to the end of
 * the declared length. Encoding is not supported.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * テストデータに対するコラボレーターです. <br />
 * テスト機能のみで使用します。<br />
 * 
 */
public class Test implements Instruction {
	
	
	public static class Creator implements Instruction.Creator {

		@Override
		public Instruction create(ByteBuffer buffer) {
			int length = buffer.getShort() & 0xFFFF;
			int dataStartPosition = buffer.position();
			
			// The mode is read unsigned, giving 0 to 255. The reserved byte that follows is read
			// and discarded.
			int mode = buffer.get() & 0xFF;
			
			buffer.get(); // リザーブ
			
			((Buffer) buffer).position(dataStartPosition + length);
			
			return new Test(mode);
		}
	}
	
	
	private int mode = 0;
	
	
	public Test(int mode) {
		this.mode = mode;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}
	
	public int getMode() {
		return mode;
	}

}
