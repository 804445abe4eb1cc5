/*
 * Decodes a session stop message that carries only a session number. Encoding it is not supported.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * セッション終了メッセージに対するコラボレーターです.
 * 
 */
public class RtpSessionStop implements Instruction {
	
	
	public static class Creator implements Instruction.Creator {

		@Override
		public Instruction create(ByteBuffer buffer) {
			int length = buffer.getShort() & 0xFFFF;
			int dataStartPosition = buffer.position();

			// Only the session number is read. Any further bytes inside the declared length are
			// skipped when the position is moved to dataStartPosition + length.
			int sessionNo = buffer.getShort() & 0xFFFF;
			
			((Buffer) buffer).position(dataStartPosition + length);
			return new RtpSessionStop(sessionNo);
		}
	}
	
	
	private int sessionNo = 0;
	
	
	public RtpSessionStop(int sessionNo) {
		this.sessionNo = sessionNo;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}
	
	public int getSessionNo() {
		return sessionNo;
	}

}
