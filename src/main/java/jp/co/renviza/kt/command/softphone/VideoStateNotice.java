/*
 * Serializes a video-state notice into the buffer as a short command code, a short length field,
 * then the status as a short.
 */
package jp.co.renviza.kt.command.softphone;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * SoftPhoneに動画受信状態を通知する。
 * 
 */
public class VideoStateNotice implements Instruction
{
	private static final int COMMAND_CODE= 0x0003;
	private int videoStatus= 0;

	public VideoStateNotice(int videoStatus)
	{
		this.videoStatus= videoStatus;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer target)
	{
		target.putShort((short)COMMAND_CODE);
		int infomationLengthPosition= target.position();
		target.putShort((short)0);
		int dataHeadPosition= target.position();
		target.putShort((short)videoStatus);
		((Buffer)target).flip();
		((Buffer)target).position(infomationLengthPosition);
		// After flip the limit marks the end of the data, so the length covers only the status:
		// written from position 0, limit 6 minus data start 4 gives 2.
		target.putShort((short)(target.limit() - dataHeadPosition));
		return target;
	}
}
