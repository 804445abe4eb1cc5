/*
 * Decodes a session information message into a session number, a sender SDP and an optional
 * receiver SDP. Encoding this message is not supported. The creator reads the declared data length
 * and then the fields. At the end it moves the position to the end of the declared data, so unread
 * trailing bytes are skipped.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import jp.co.renviza.kt.command.Instruction;

/**
 * セッション情報メッセージに対するコラボレーターです.
 * 
 */
public class RtpSessionStart implements Instruction {
	
	
	public static class Creator implements Instruction.Creator {

		@Override
		public Instruction create(ByteBuffer buffer) {
			// The buffer must be positioned at the two-byte length field, which counts the bytes
			// that follow it.
			int length = buffer.getShort() & 0xFFFF;
			int dataStartPosition = buffer.position();
			
			String senderSdp = "";
			String receiverSdp = "";
			
			// Session number and SDP lengths are read as unsigned 16-bit values (0 to 65535).
			int sessionNo = buffer.getShort() & 0xFFFF;

			int sdpLength = buffer.getShort() & 0xFFFF;
			byte[] sdpField = null;
			// A zero-length sender field leaves senderSdp as the empty string.
			if (sdpLength > 0) {
				sdpField = new byte[sdpLength];
				buffer.get(sdpField);
				// The last byte of the field is dropped, so a length of 1 gives an empty string.
				// Decoding uses Shift_JIS.
				senderSdp = new String(sdpField, 0, sdpField.length - 1, Charset.forName("Shift_JIS"));
			}
			// The receiver block (one reserved byte, a length, then the SDP bytes) is read only if
			// bytes remain inside the declared length. For example, length 2+2+5 with a 5-byte
			// sender SDP ends exactly there, so receiverSdp stays empty.
			if (buffer.position() < dataStartPosition + length) {
				buffer.get(); // リザーブ
				sdpLength = buffer.getShort() & 0xFFFF;
				if (sdpLength > 0) {
					sdpField = new byte[sdpLength];
					buffer.get(sdpField);
					// Like the sender field, the final byte is excluded from the decoded string.
					receiverSdp = new String(sdpField, 0, sdpField.length - 1, Charset.forName("Shift_JIS"));
				}
			}
			
			((Buffer) buffer).position(dataStartPosition + length);
			return new RtpSessionStart(sessionNo, senderSdp, receiverSdp);
		}
	}
	
	private int sessionNo = 0;
	
	private String senderSdp = "";
	
	private String receiverSdp = "";
	
	
	public RtpSessionStart(int sessionNo, String senderSdp, String receiverSdp) {
		this.sessionNo = sessionNo;
		this.senderSdp = senderSdp;
		this.receiverSdp = receiverSdp;
	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}
	
	public int getSessionNo() {
		return sessionNo;
	}

	public String getSenderSdp() {
		return senderSdp;
	}

	public String getReceiverSdp() {
		return receiverSdp;
	}

}
