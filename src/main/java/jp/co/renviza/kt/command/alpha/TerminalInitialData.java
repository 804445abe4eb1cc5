/*
 * Consumes a length-prefixed block and discards its content, returning an empty instruction whose
 * serialisation always throws.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * TERMINAL-INITIAL-DATA<br>
 * <br>
 * 構造<br>
 * 先頭1バイト ← 以後のデータ全長<br>
 * データ内容は読み飛ばす<br>
 * <br>
 */

public class TerminalInitialData implements Instruction {




	public TerminalInitialData() {
	}


	/**
	 * インスタンス生成
	 *
	 */
	public static class Creator implements Instruction.Creator {



		/**
		 * Reads one length byte directly, without the two-byte skip the sibling creators use, then
		 * moves past that many bytes. A length of 0x05 consumes six bytes in all, and a length
		 * past the limit makes position throw IllegalArgumentException.
		 */
		@Override
		public Instruction create(ByteBuffer buffer) {


			//
			// 受信データ全長を取得
			//
			int dataLength = buffer.get() & 0xFF;

			//
			// 受信データ内容のスキップ（全長分）
			//

			((Buffer) buffer).position(buffer.position() + dataLength);

			//
			// コンストラクタを実行
			//
			return new TerminalInitialData();

		}

	}

	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		// 実装不要
		throw new UnsupportedOperationException();
	}

}
