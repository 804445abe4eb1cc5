/*
 * Encodes a session information delivery response in the same layout as the change response. That
 * layout is the command code, an information length, the session number, an SDP length and the
 * receiver SDP as Shift_JIS. Both lengths start as zero placeholders and are overwritten once
 * flip() fixes the limit.
 */
package jp.co.renviza.kt.command.ip;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * [2431H] セッション情報配信応答のコラボレーターです.
 * 
 */
public class RtpSessionStartResponse implements Instruction {
	
	private static final int COMMAND_CODE = 0x2431;
	
	private static final String LOG_UNSUPPORTED_ENCODING = "文字のエンコーディングがサポートされていません。";
	
	
	private int sessionNo = 0;
	
	private String receiverSdp = "";

	
	public RtpSessionStartResponse(int sessionNo, String receiverSdp) {
		this.sessionNo = sessionNo;
		this.receiverSdp = receiverSdp;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) throws UnsupportedEncodingException {
		buffer.putShort((short) COMMAND_CODE);
		// Saved so the information length can be written back after the payload size is known.
		int infomationLengthPosition = buffer.position();
		buffer.putShort((short) 0); // dummy
		int dataHeadPosition = buffer.position();
		
		buffer.putShort((short) sessionNo);
		
		int receiveSdpFieldLengthPosition = buffer.position();
		buffer.putShort((short) 0); // dummy
		
		try {
			// An encoding failure is logged and rethrown as a new exception, so nothing after this
			// point runs.
			buffer.put(receiverSdp.getBytes("SJIS"));
		} catch (UnsupportedEncodingException e) {
			LoggerManager.getLogger("jp.co.renviza.kt.command.ip")
					.warning(LOG_UNSUPPORTED_ENCODING);
			throw new UnsupportedEncodingException();
		}
		
		((Buffer) buffer).flip();
		
		((Buffer) buffer).position(infomationLengthPosition);
		// Covers the session number, the SDP length field and the SDP bytes. For a 5-byte SDP
		// written from position 0, the limit is 13 and dataHeadPosition is 4, giving 9.
		buffer.putShort((short) (buffer.limit() - dataHeadPosition));
		((Buffer) buffer).position(receiveSdpFieldLengthPosition);
		// Skipping the 4 bytes of session number and length field leaves just the SDP size: 13 - 8
		// = 5.
		buffer.putShort((short) (buffer.limit() - (dataHeadPosition + 4)));
		
		return buffer;
	}
}
