/*
 * Writes a status inquiry response: the command code and a 2-byte length field with no data,
 * returned flipped.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * ステータス問い合わせ応答
 * 
 */
public class KeepAliveResponse implements Instruction {

	/** 識別コード */
	private static final int COMMAND_CODE = 0x2202;

	/**
	 * コンストラクタ
	 * 
	 */
	public KeepAliveResponse() {

	}

	/**
	 * {@inheritDoc}
	 */
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		// コマンドコード設定
		buffer.putShort((short) COMMAND_CODE);
		// 情報長位置の保存
		int infomationLengthPosition = buffer.position();
		// のちに設定する情報長
		buffer.putShort((short) 0x0000);

		// 情報長に情報長とステータス問い合わせ応答のデータ部の長さをセット
		buffer.flip();
		// The length is written at the saved position as the flipped limit minus a fixed 8. Its
		// value therefore depends on how many bytes came before this record in the buffer.
		buffer.position(infomationLengthPosition);
		buffer.putShort((short) (buffer.limit() - 8));
		return buffer;
	}
}
