/*
 * Writes a ringtone download request: the command code plus a 2-byte length field and no data,
 * returned flipped.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * 着信音ファイルダウンロード要求
 * 
 */
public class RingtoneDlRequest implements Instruction {

	/** 識別コード */
	private static final int COMMAND_CODE = 0x2506;

	/**
	 * コンストラクタ
	 */
	public RingtoneDlRequest() {
	}

	/**
	 * {@inheritDoc}
	 */
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {

		// 識別コードの設定
		buffer.putShort((short) RingtoneDlRequest.COMMAND_CODE);
		// 情報長を Buffer 内にマーク
		int infomationLengthPosition = buffer.position();
		// のちに設定する情報長
		buffer.putShort((short) 0x0000);
		// データの先頭位置を保存
		int dataHeadPosition = buffer.position();

		// 情報長にデータ部の長さをセット
		buffer.flip();
		// Nothing follows the length field, so after flip the limit equals dataHeadPosition and
		// the length written back is always 0.
		buffer.position(infomationLengthPosition);
		buffer.putShort((short) (buffer.limit() - dataHeadPosition));
		return buffer;
	}
}
