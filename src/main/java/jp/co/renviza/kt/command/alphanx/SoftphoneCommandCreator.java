/*
 * Wraps an outgoing softphone instruction in a message frame, then fills in the frame's length
 * fields from what the instruction wrote.
 */
package jp.co.renviza.kt.command.alphanx;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import jp.co.renviza.kt.command.CommandCreator;
import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.softphone.AttendedStateInfomationUp;
import jp.co.renviza.kt.command.softphone.ExtensionInfomationRequest;
import jp.co.renviza.kt.command.softphone.LinkageRequest;
import jp.co.renviza.kt.command.softphone.VideoStateNotice;

class SoftphoneCommandCreator implements CommandCreator {

	public static final int SOFTPHONE_COMMAND_CODE = 0x2303;
	// 共通コマンド長(コマンドコード(2byte)＋サブコマンドコード(2byte)
	private static final int SOFTPHONE_COMMAND_LENGTH = 4;
	// IPコマンド長(コマンドコード(2byte)＋情報長(2byte)
	private static final int IP_COMMAND_LENGTH = 4;
	// IPコマンド長位置
	private static final int MESSAGE_POSITION_IP_COMMAND_LENGTH = 0x06;
	// ソフトフォンコマンド長位置
	private static final int MESSAGE_POSITION_SOFTPHONE_COMMAND_LENGTH = 0x0a;
	// メッセージ位置定数
	private static final int TEMP_DATA = 0;
	private static final int MESSAGE_POSITION_FIRST = 0;
	// データ最大長
	private static final int MESSAGE_MAXLENGTH = 2048;
	// メッセージヘッダ長
	private static final int MESSAGE_HEADER_LENGTH = 4;

	/**
	 * Maps each outgoing softphone instruction class to its sub-command code.
	 */
	private Map<Class<? extends Instruction>, Integer> childCommandSoftphone =
		new HashMap<Class<? extends Instruction>, Integer>();

	{
		// 内線情報問い合わせ
		this.childCommandSoftphone.put(ExtensionInfomationRequest.class, 0x0001);
		// 連携要求
		this.childCommandSoftphone.put(LinkageRequest.class, 0x0002);
		// 画像状態通知
		this.childCommandSoftphone.put(VideoStateNotice.class, 0x0003);
		// 着信応答状態通知
		this.childCommandSoftphone.put(AttendedStateInfomationUp.class, 0x0006);
	}

	@Override
	public ByteBuffer create(Instruction instruction)
		throws UnsupportedEncodingException {
		ByteBuffer byteBufer = ByteBuffer.allocate(MESSAGE_MAXLENGTH);

		// The first four bytes are left for the message header, whose first two bytes are set
		// last, once the total length is known.
		byteBufer.position(MESSAGE_HEADER_LENGTH);
		byteBufer.putShort((short) SoftphoneCommandCreator.SOFTPHONE_COMMAND_CODE);

		// Placeholder for the information length, overwritten below; the instruction writes its
		// own bytes from offset 8.
		byteBufer.putShort((short) 0x00);
		instruction.toByteBuffer(byteBufer);

		byteBufer.position(MESSAGE_POSITION_SOFTPHONE_COMMAND_LENGTH);
		// The short at offset 10 is read back from the instruction's bytes and taken as the
		// softphone length.
		int softLength = byteBufer.getShort() & 0xffff;

		// Example: a softphone length of 6 gives an information length of 6 + 4 = 10, and a
		// message length of 4 + 10 = 14 at offset 0.
		int infomationLength = softLength + SOFTPHONE_COMMAND_LENGTH;
		byteBufer.position(MESSAGE_POSITION_IP_COMMAND_LENGTH);
		byteBufer.putShort((short) infomationLength);
		byteBufer.position(MESSAGE_POSITION_FIRST);
		byteBufer.putShort((short) (IP_COMMAND_LENGTH + infomationLength));
		// The position goes back to 0 so the caller sees the frame from its header; the limit is
		// whatever the instruction left.
		byteBufer.position(MESSAGE_POSITION_FIRST);

		return byteBufer;
	}

}
