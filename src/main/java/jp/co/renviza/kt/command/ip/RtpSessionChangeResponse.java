/*
 * Encodes a session change response in three steps. It writes the command code, a zero length
 * placeholder, the session number, a second zero placeholder and the receiver SDP as Shift_JIS
 * bytes. It then flips the buffer for reading and overwrites both placeholders using the new
 * limit.
 */
package jp.co.renviza.kt.command.ip;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * [2433H] セッション情報変更切替え応答のコラボレーターです.
 * 
 */
public class RtpSessionChangeResponse implements Instruction {
	
	private static final int COMMAND_CODE = 0x2433;
	
	private static final String LOG_UNSUPPORTED_ENCODING = "文字のエンコーディングがサポートされていません。";
	
	
	private int sessionNo = 0;
	
	private String receiverSdp = "";

	
	public RtpSessionChangeResponse(int sessionNo, String receiverSdp) {
		this.sessionNo = sessionNo;
		this.receiverSdp = receiverSdp;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) throws UnsupportedEncodingException {
		buffer.putShort((short) COMMAND_CODE);
		// Both placeholders are filled in only after flip(), because the final byte count is known
		// only from the limit that flip() sets.
		int infomationLengthPosition = buffer.position();
		buffer.putShort((short) 0); // dummy
		int dataHeadPosition = buffer.position();
		
		buffer.putShort((short) sessionNo);
		
		int receiveSdpFieldLengthPosition = buffer.position();
		buffer.putShort((short) 0); // dummy
		
		try {
			buffer.put(receiverSdp.getBytes("SJIS"));
		} catch (UnsupportedEncodingException e) {
			LoggerManager.getLogger("jp.co.renviza.kt.command.ip")
					.warning(LOG_UNSUPPORTED_ENCODING);
			throw new UnsupportedEncodingException();
		}
		
		((Buffer) buffer).flip();
		
		((Buffer) buffer).position(infomationLengthPosition);
		// The information length counts every byte after this field. With an SDP of "v=0" written
		// from position 0, dataHeadPosition is 4 and the limit is 4+2+2+3 = 11, so 7 is written.
		buffer.putShort((short) (buffer.limit() - dataHeadPosition));
		((Buffer) buffer).position(receiveSdpFieldLengthPosition);
		// Adding 4 skips the session number and this length field, so the value is the SDP byte
		// count alone. In the same example, 11 - 8 = 3.
		buffer.putShort((short) (buffer.limit() - (dataHeadPosition + 4)));
		
		return buffer;
	}
}
