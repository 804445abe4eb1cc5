/*
 * Marker instruction with no fields and no Creator; its toByteBuffer always throws
 * UnsupportedOperationException.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * SWITCH-INSTRUCTION<br>
 * <br>
 */

public class SwitchInstruction implements Instruction {

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		// 実装不要
		throw new UnsupportedOperationException();
	}



}
