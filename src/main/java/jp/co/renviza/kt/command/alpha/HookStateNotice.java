/*
 * Encodes a hook-switch state notice into a caller-supplied ByteBuffer as a four-byte,
 * length-prefixed frame with command code 0x20, and flips the buffer so it is ready to read.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * フック状態通知コマンド。
 * 
 */
public class HookStateNotice implements Instruction {

	private static final int COMMAND_CODE = 0x20;

	public static final int ON_HOOK = 0x00;

	public static final int OFF_HOOK = 0xFF;

	private int hookSwitchInformation = 0;

	public HookStateNotice(int hookSwitchInformation) {
		this.hookSwitchInformation = hookSwitchInformation;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		// The leading byte is 3 because three bytes follow it: the command code, the hook state
		// and a trailing zero byte.
		final int PARAM_SIZE = 3;
		buffer.put((byte) PARAM_SIZE);
		buffer.put((byte) COMMAND_CODE);
		// The cast keeps the low eight bits, so ON_HOOK gives 0x00 and OFF_HOOK gives 0xFF.
		buffer.put((byte) hookSwitchInformation);
		buffer.put((byte) 0x00);
		((Buffer) buffer).flip();
		// After the flip the limit covers everything written since position 0, so the caller
		// should pass a cleared or empty buffer.
		return buffer;
	}
}
