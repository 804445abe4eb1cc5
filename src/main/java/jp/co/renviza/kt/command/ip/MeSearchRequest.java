/*
 * Writes a search request made of the command code and a 2-byte length field with no data, and
 * returns the buffer flipped.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * サーチ要求
 * 
 */
public class MeSearchRequest implements Instruction {

	/** 識別コード */
	private static final int COMMAND_CODE = 0x2803;

	/**
	 * {@inheritDoc}
	 */
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {

		// 識別コードの設定
		buffer.putShort((short) COMMAND_CODE);
		// 情報長を Buffer 内にマーク
		int informationLengthPosition = buffer.position();
		// のちに設定する情報長
		buffer.putShort((short) 0x0000);
		// データの先頭位置を保存
		int dataHeadPosition = buffer.position();

		// 情報長に情報長とサーチ要求のデータ部の長さをセット
		buffer.flip();
		// Nothing is written after the length field, so after flip the limit equals
		// dataHeadPosition and the length written is always 0.
		buffer.position(informationLengthPosition);
		buffer.putShort((short) (buffer.limit() - dataHeadPosition));
		return buffer;
	}
}
