/*
 * Decodes a four-byte command into a holder for one unsigned 16-bit timer start value. The creator
 * skips two bytes and reads PB1 and PB2 together as a short. That value is returned by getAction.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * TALKING-TIMER-INITIAL-NOTICE<br>
 * <br>
 * 構造<br>
 * Parameter-1/Parameter-2:通話時間計測パラメータ初期設定値(16bit)<br>
 * <br>
 */

public class TalkingTimerInitialNotice implements Instruction {

	private int initializeValue = 0;

	public TalkingTimerInitialNotice(int initializeValue) {
		this.initializeValue = initializeValue;
	}


	public static class Creator implements Instruction.Creator {

		@Override
		public Instruction create(ByteBuffer buffer) {

			TalkingTimerInitialNotice newInstance = null;

			//先頭2バイトはskip
			buffer.get();
			buffer.get();

			// The value is read in the buffer's byte order, big-endian unless changed, and masked
			// to 0-65535. For example, bytes 0x01 0x2C give 300.
			int initializeValue = buffer.getShort() & 0xFFFF;

			newInstance = new TalkingTimerInitialNotice(initializeValue);

			return newInstance;
		}

	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		// 実装不要
		throw new UnsupportedOperationException();
	}

	public int getAction() {
		return initializeValue;
	}

}
