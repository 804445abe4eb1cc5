/*
 * Stands for a linkage disconnect notice that carries no data; the creator consumes the 2-byte
 * length and 2 more bytes, discarding both, and encoding is not supported.
 */
package jp.co.renviza.kt.command.softphone;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * ソフトフォン連携切断通知のクラスです。
 */
public class LinkageDeactivationNotice implements Instruction {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

    /**
    * {@link LinkageDeactivationNotice}を{@link ByteBuffer}から生成するオブジェクトの定義です。
    */
	public static class Creator implements Instruction.Creator {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Instruction create(ByteBuffer buffer) {
			//指示長の取得
			buffer.getShort();
			//指示部を読み飛ばす
			buffer.getShort();

			// Exactly 4 bytes are read, whatever the length field says.
			return new LinkageDeactivationNotice();
		}
	}
}
