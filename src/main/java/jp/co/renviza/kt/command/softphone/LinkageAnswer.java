/*
 * Holds the result code from a softphone linkage reply, which the creator reads as an unsigned
 * 2-byte value after an ignored length; encoding is not supported.
 */
package jp.co.renviza.kt.command.softphone;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * ソフトフォン連携応答のクラスです。
 */
public class LinkageAnswer implements Instruction {

	/**
	 * Named result codes to compare against getResult; the creator stores whatever value arrives
	 * without checking it against these.
	 */
	public static final int RESULT_OK = 0x0000; //正常
	public static final int RESULT_KT_NONE = 0x0001; //KTなし
	public static final int RESULT_KT_TYPE_UNMATCH = 0x0002; //KT種別不一致
	public static final int RESULT_KT_DEACTIVATD = 0x0003; //KT非活性
	
	/** 正否応答コードを表す定数 */
	private int result = 0;

	/**
	 * ソフトフォン連携応答を構築します。
	 * @param result 正否応答コード
	 */
	public LinkageAnswer(int result) {
		this.result = result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	/**
	 * 正否応答コードを取得する。
	 *
	 * @return 正否応答コードを表すint型の値。
	 */
	public int getResult() {
		return result;
	}

    /**
     * {@link LinkageAnswer}を{@link ByteBuffer}から生成するオブジェクトの定義です。
     */
	public static class Creator implements Instruction.Creator {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Instruction create(ByteBuffer buffer) {
        	//指示長の取得
			buffer.getShort();
            //正否応答コード取得
			int result = buffer.getShort() & 0xFFFF;

			// Exactly 4 bytes are consumed.
			return new LinkageAnswer(result);
		}
	}
}
