/*
 * Encodes a fixed six-byte session switch end notice: the command code, an information length of 2
 * and the session number. The buffer is then flipped for reading.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * [2432H] セッション切替終了通知のコラボレーターです.
 *
 */
public class RtpSessionStopResponse implements Instruction {

	private static final int COMMAND_CODE = 0x2432;


	private int sessionNo = 0;


	/**
	 * Only the low 16 bits of sessionNo reach the buffer.
	 */
	public RtpSessionStopResponse(int sessionNo) {
		this.sessionNo = sessionNo;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		buffer.putShort((short) COMMAND_CODE);
		buffer.putShort((short) 2); // 情報長

		// セッションNo
		buffer.putShort((short) sessionNo);

		((Buffer) buffer).flip();

		return buffer;
	}
}
