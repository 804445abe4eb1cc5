/*
 * Decodes an RTP session change notice through the nested Creator into a session number and sender
 * and receiver SDP strings; toByteBuffer is not supported. The body holds the session number and a
 * length-prefixed sender SDP. A length-prefixed receiver SDP follows only if bytes remain within
 * the announced length. Missing parts stay empty strings, and the Creator finishes at
 * dataStartPosition + length.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import jp.co.renviza.kt.command.Instruction;

/**
 * RTPセッション内容変更通知
 * 
 */
public class RtpSessionChange implements Instruction {

	/** セッションNo */
	private int sessionNo = 0;

	/** 送信側SDP情報 */
	private String senderSdp = "";

	/** 受信側SDP情報 */
	private String receiverSdp = "";

	/**
	 * コンストラクタ
	 * 
	 * @param sessionNo
	 *            セッションNo
	 * @param senderSdp
	 *            送信側SDP情報
	 * @param receiverSdp
	 *            受信側SDP情報
	 */
	public RtpSessionChange(int sessionNo, String senderSdp, String receiverSdp) {
		this.sessionNo = sessionNo;
		this.senderSdp = senderSdp;
		this.receiverSdp = receiverSdp;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException
	 *             このメソッドは利用できない。
	 */
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	/**
	 * セッションNoを取得する。
	 * 
	 * @return セッションNo
	 */
	public int getSessionNo() {
		return this.sessionNo;
	}

	/**
	 * 送信側SDP情報を取得する。
	 * 
	 * @return 送信側SDP情報
	 */
	public String getSenderSdp() {
		// Empty when the sender length on the wire was 0.
		return this.senderSdp;
	}

	/**
	 * 受信側SDP情報を取得する。
	 * 
	 * @return 受信側SDP情報
	 */
	public String getReceiverSdp() {
		return this.receiverSdp;
	}

	/**
	 * RTPセッション内容変更通知用ファクトリ
	 */
	public static class Creator implements Instruction.Creator {

		/**
		 * {@inheritDoc}
		 */
		public Instruction create(ByteBuffer buffer) {

			// 情報長を取得
			int length = buffer.getShort() & 0xFFFF;
			// 情報長分進んだ位置を保存
			int dataStartPosition = buffer.position();

			// 送信側SDPの初期化
			String senderSdp = "";

			// 受信側SDPの初期化
			String receiverSdp = "";

			// セッションNoの取得
			int sessionNo = buffer.getShort() & 0xFFFF;

			// 送信側SDPの長さを取得
			int senderSdpLength = buffer.getShort() & 0xFFFF;

			// 送信側SDPを設定
			if (senderSdpLength > 0) {
				// The announced length includes a trailing terminator byte, which is dropped when
				// decoding. For example, length 4 with bytes 'v' '=' '0' 00 gives "v=0".
				byte[] senderSdpField = new byte[senderSdpLength];
				buffer.get(senderSdpField);
				// The bytes are decoded as Shift_JIS.
				senderSdp = new String(senderSdpField, 0,
						senderSdpField.length - 1, Charset.forName("Shift_JIS"));
			}

			// 受信側の情報が存在してれば設定
			if (buffer.position() < (dataStartPosition + length)) {
				// 送信側SDPのNull文字を削除
				buffer.get();

				// 受信側SDPの長さを取得
				int receiverSdpLength = buffer.getShort() & 0xFFFF;

				// 受信側SDP情報の設定
				if (receiverSdpLength > 0) {
					// This is reached only while the position is still inside the body, and after
					// one more byte has been skipped. The receiver SDP's last byte is dropped the
					// same way.
					byte[] receiverSdpField = new byte[receiverSdpLength];
					buffer.get(receiverSdpField);
					receiverSdp = new String(receiverSdpField, 0,
							receiverSdpField.length - 1, Charset.forName("Shift_JIS"));
				}
			}

			// 次の命令の位置に進む
			buffer.position(dataStartPosition + length);

			// 戻り値を作成
			return new RtpSessionChange(sessionNo, senderSdp, receiverSdp);
		}
	}
}
