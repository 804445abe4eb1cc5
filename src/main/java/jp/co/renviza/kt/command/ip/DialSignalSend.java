/*
 * Inbound command describing a dial signal to send on a session. Its creator decodes a fixed block
 * of fields and a dial string, and toByteBuffer throws.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.NxDialCode;
import jp.co.renviza.kt.command.alphanx.NullInstruction;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

public class DialSignalSend implements Instruction {

	private int sessionNo = 0;
	private int sendMethod = 0;
	private int payloadType = 0x60; // 96
	private int signalLength = 0;
	private int minPause = 4;
	private String dial = "";

	public DialSignalSend(int sessionNo, int sendMethod, int payloadType, int signalLength, int minPause, String dial) {
		this.sessionNo = sessionNo;
		this.sendMethod = sendMethod;
		this.payloadType = payloadType;
		this.signalLength = signalLength;
		this.minPause = minPause;
		this.dial = dial;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	public int getSessionNo() {
		return this.sessionNo;
	}

	public int getSendMethod() {
		return this.sendMethod;
	}

	public int getPayloadType() {
		return this.payloadType;
	}

	public int getSignalLength() {
		return this.signalLength;
	}

	public int getMinPause() {
		return this.minPause;
	}

	public String getDial() {
		return this.dial;
	}

	public static class Creator implements Instruction.Creator {
		private static final String LOG_NOT_GET_DIAL = "ダイヤルが取得できません。";

		@Override
		public Instruction create(ByteBuffer buffer) {
			// Layout after the length: session number (2 bytes), then send method, payload type,
			// signal length, minimum pause, dial length and one spare byte, then the dial bytes;
			// all fields are read unsigned.
			int length = buffer.getShort() & 0x0000ffff;
			int dataStartPosition = buffer.position();

			int sessionNo = buffer.getShort() & 0x0000ffff;
			int sendMethod = buffer.get() & 0x000000ff;
			int payloadType = buffer.get() & 0x000000ff;
			int signalLength = buffer.get() & 0x000000ff;
			int minPause = buffer.get() & 0x000000ff;
			int dialLength = buffer.get() & 0x000000ff;
			// 予備
			buffer.get();
			String dial = "";
			if (0 != dialLength) {
				byte[] dialField = new byte[dialLength];
				buffer.get(dialField, 0, dialLength);
				StringBuilder sb = new StringBuilder();
				// Each dial byte is looked up in NxDialCode's map, and the entry "NULL" ends the
				// string early: if the bytes map to 1, 2 and NULL, the dial is "12".
				for (int i = 0; i < dialLength; i++) {
					int dialCodeValue = (dialField[i] & 0xff);
					// One byte missing from the map rejects the whole command: the position still
					// moves past its data, and NullInstruction's shared instance is returned.
					if (Utils.isNull(NxDialCode.getDialCodeMap().get(dialCodeValue))) {
						// ダイヤル変換テーブルに無い場合
						LoggerManager.getLogger("kt.command.ip").warning(LOG_NOT_GET_DIAL);
						buffer.position(dataStartPosition + length);
						return NullInstruction.getInstance();
					}

					if (NxDialCode.getDialCodeMap().get(dialCodeValue).equals("NULL")) {
						// NULLで終了
						break;
					}
					sb.append(NxDialCode.getDialCodeMap().get(dialCodeValue));
				}
				dial = sb.toString();
			}
			// Moving to the end of the data also skips any bytes after a NULL terminator and any
			// bytes beyond the fields read.
			buffer.position(dataStartPosition + length);
			return new DialSignalSend(sessionNo, sendMethod, payloadType, signalLength, minPause, dial);
		}
	}

}
