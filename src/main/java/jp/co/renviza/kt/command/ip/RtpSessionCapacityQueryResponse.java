/*
 * Writes a codec capability response: command code, total length, SDP length, then the receiver
 * SDP as Shift_JIS bytes with no terminator. Both length fields are written as zero placeholders
 * and filled in after flip.
 */
package jp.co.renviza.kt.command.ip;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 相手コーデック能力応答
 * 
 */
public class RtpSessionCapacityQueryResponse implements Instruction {

	/** 識別コード */
	private static final int COMMAND_CODE = 0x2407;

	/** 文字エンコーディングのログ */
	private static final String LOG_UNSUPPORTED_ENCODING = "文字のエンコーディングがサポートされていません。";

	/** 受信側SDP情報 */
	private String receiverSdp = "";

	/**
	 * コンストラクタ
	 * 
	 * @param receiverSdp
	 *            受信側SDP情報
	 */
	public RtpSessionCapacityQueryResponse(String receiverSdp) {
		this.receiverSdp = receiverSdp;
	}

	/**
	 * {@inheritDoc}
	 */
	public ByteBuffer toByteBuffer(ByteBuffer buffer)
			throws UnsupportedEncodingException {

		// 識別コードの設定
		buffer.putShort((short) COMMAND_CODE);
		// 情報長を Buffer 内にマーク
		int informationLengthPosition = buffer.position();
		// のちに設定する情報長
		buffer.putShort((short) 0x0000);
		// データの先頭位置を保存
		int dataHeadPosition = buffer.position();

		// のちに設定する受信側SDPの長さ
		buffer.putShort((short) 0x0000);

		// SDPを文字列で設定
		try {
			buffer.put(receiverSdp.getBytes("SJIS"));
		} catch (UnsupportedEncodingException e) {
			LoggerManager.getLogger("jp.co.renviza.kt.command.ip").warning(
					LOG_UNSUPPORTED_ENCODING);
			// The failure is logged and rethrown as a new exception without the original cause.
			throw new UnsupportedEncodingException();
		}
		
		// 情報部の長さを設定
		buffer.flip();
		// Writing the total length leaves the position at dataHeadPosition, so the next putShort
		// lands on the SDP length field. For example, a 10-byte SDP gives a total length of 12 and
		// an SDP length of 10.
		buffer.position(informationLengthPosition);
		buffer.putShort((short) (buffer.limit() - dataHeadPosition));

		// データ部の長さを設定
		buffer.putShort((short) (buffer.limit() - (dataHeadPosition + 2)));

		return buffer;
	}
}
