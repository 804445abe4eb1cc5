/*
 * Splits the data of one enclosing softphone command into sub-commands and turns each into an
 * instruction. It is handed the shared message buffer at the enclosing command's length field.
 * While looping it narrows the limit to that command's data, and it restores the old limit before
 * returning, with the position at the end of that data. Sub-commands use the same code-plus-length
 * layout as outer commands, and unknown codes go to NullSoftphoneCreator.
 */
package jp.co.renviza.kt.command.alphanx;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.softphone.AttendedStateInfomationDown;
import jp.co.renviza.kt.command.softphone.CallHistoryInfomation;
import jp.co.renviza.kt.command.softphone.ExtensionInfomationAnswer;
import jp.co.renviza.kt.command.softphone.IncomingHistoryInfomation;
import jp.co.renviza.kt.command.softphone.LinkageAnswer;
import jp.co.renviza.kt.command.softphone.LinkageDeactivationNotice;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

class SoftphoneCommandParser implements ChildParser {

	// 情報長フィールドのサイズ
	private static final int SOFTPHONE_INFOMATION_LENGTH_SIZE = 2;
	// コマンドヘッダのサイズ(コマンドコード(2byte)＋情報長(2byte))
	private static final int SOFTPHONE_COMMAND_HEADER_SIZE = 4;

	private Map<Integer, Instruction.Creator> creators = new HashMap<Integer, Instruction.Creator>();

	SoftphoneCommandParser() {
		// 内線情報受信
		this.creators.put(257, new ExtensionInfomationAnswer.Creator());
		// 連携応答
		this.creators.put(258, new LinkageAnswer.Creator());
		// 通話履歴情報通知
		this.creators.put(260, new CallHistoryInfomation.Creator());
		// 着信履歴情報通知
		this.creators.put(261, new IncomingHistoryInfomation.Creator());
		// 着信状態情報通知
		this.creators.put(262, new AttendedStateInfomationDown.Creator());
		// ソフトフォン連携解除通知
		this.creators.put(263, new LinkageDeactivationNotice.Creator());
	}

	@Override
	public List<? extends Instruction> parse(ByteBuffer buffer) {
		int length = buffer.getShort() & 0x0000ffff;
		int curLim = buffer.limit();
		// Example: a length of 12 read with the position at 8 sets the limit to 20, so
		// sub-commands cannot read into the next outer command. Math.min keeps the limit within
		// the message.
		buffer.limit(Math.min(curLim, buffer.position() + length));
		List<Instruction> instructions = new ArrayList<Instruction>();
		while (buffer.hasRemaining()) {
			// Malformed input here is not an error: the rest of the data is skipped and the
			// sub-commands read so far are returned.
			if (buffer.remaining() < SOFTPHONE_COMMAND_HEADER_SIZE) {
				buffer.position(buffer.limit());
				break;
			}
			int code = buffer.getShort() & 0x0000ffff;
			int infomationLengthPosition = buffer.position();
			int infomationLength = buffer.getShort() & 0x0000ffff;
			buffer.position(infomationLengthPosition);
			if (infomationLength + SOFTPHONE_INFOMATION_LENGTH_SIZE > buffer.remaining()) {
				buffer.position(buffer.limit());
				break;
			}
			LoggerManager.getLogger("kt.command.alphanx").info(String.format("softphone command code =%02x", code));
			// An encoding failure skips only this sub-command's data, and the loop goes on.
			try {
				instructions.add(getCreator(code).create(buffer));
			} catch (UnsupportedEncodingException e) {
				// 情報長分を読み飛ばす
				buffer.position(infomationLengthPosition + infomationLength + SOFTPHONE_INFOMATION_LENGTH_SIZE);
			}
		}
		// Restoring the limit lets the outer loop go on with the commands that follow.
		buffer.limit(curLim);
		return Collections.unmodifiableList(instructions);
	}

	private Instruction.Creator getCreator(int code) {
		Instruction.Creator creator = this.creators.get(code);
		if (! Utils.isNotNull(creator)) {
			creator = NullSoftphoneCreator.getInstance();
		}
		return creator;
	}

}
