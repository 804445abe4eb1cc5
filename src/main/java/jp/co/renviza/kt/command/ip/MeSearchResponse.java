/*
 * Decodes a search response through the nested Creator and exposes its result, address bytes,
 * error code and validity flag; toByteBuffer is not supported. The Creator accepts only a 6-byte
 * body and marks any other length invalid. For an unknown result it returns NullInstruction. On
 * every path that returns, it leaves the buffer at dataStartPosition + length, where the next
 * record starts.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alphanx.NullInstruction;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * サーチ応答
 * 
 */
public class MeSearchResponse implements Instruction {

	/** 識別情報 */
	private int result = 0;
	/** IPアドレス */
	private byte[] ipAddress = new byte[2];
	/** エラーコード */
	private int errorCode = 0;
	/** データの有効性 */
	private boolean isValid = false;

	/**
	 * コンストラクタ
	 * 
	 * @param result
	 *            結果
	 * @param ipAddress
	 *            IPアドレス
	 * @param errorCode
	 *            エラーコード
	 * @param isValid
	 *            データの有効性
	 */
	public MeSearchResponse(int result, byte[] ipAddress, int errorCode, boolean isValid) {
		this.result = result;
		this.ipAddress = ipAddress;
		this.errorCode = errorCode;
		this.isValid = isValid;
	}

	/**
	 * {@inheritDoc}
	 */
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	/**
	 * 結果を取得する。
	 * 
	 * @return 結果
	 */
	public int getResult() {
		return this.result;
	}

	/**
	 * IPアドレスを取得する。
	 * 
	 * @return IPアドレス
	 */
	public byte[] getIpAddress() {
		// Returns the internal array itself, so changes made by the caller show in this object.
		return this.ipAddress;
	}

	/**
	 * エラーコードを取得する。
	 * 
	 * @return エラーコード
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * データの有効性を取得する。
	 * 
	 * @return データの有効性
	 */
	public boolean isValid() {
		return this.isValid;
	}

	/**
	 * サーチ応答用ファクトリ
	 */
	public static class Creator implements Instruction.Creator {

		/** 無効な結果のログ */
		private static final String LOG_INVALID_RESULT = "無効な結果です。";

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Instruction create(ByteBuffer buffer) {

			// 情報長を取得
			int length = buffer.getShort() & 0xFFFF;
			// 情報長分進んだ位置を保存
			int dataStartPosition = buffer.position();
			// 識別情報を取得
			int result = buffer.getShort() & 0xFFFF;

			// エラーコードを保持する変数
			int errorCode = 0x00;

			// IPアドレス格納領域
			byte[] ipAddress = new byte[4];

			// データの有効性を表す値
			boolean isValid = true;

			// 情報長が6でない場合は無視
			if (length != 6) {
				// Any other length still yields a response, flagged invalid, with a zero address
				// and a zero error code. The loop skips the body minus the 2 result bytes already
				// read.
				isValid = false;

				for (int i = 0; i < length - 2; i++) {
					buffer.get();
				}
			} else {
				// 結果が0ならIPアドレスを取得
				// 結果が1ならエラーコードを取得
				switch (result) {
				// A 6-byte body is the 2-byte result plus 4 more bytes. For result 0 these are the
				// four address bytes, kept raw and not formatted.
				case 0:
					// IPアドレスを取得
					ipAddress[0] = buffer.get();
					ipAddress[1] = buffer.get();
					ipAddress[2] = buffer.get();
					ipAddress[3] = buffer.get();
					break;
				// For result 1, a 2-byte error code and 2 unused bytes fill the same 4 bytes.
				case 1:
					// エラーコードを取得
					errorCode = buffer.getShort() & 0xFFFF;
					// 未使用 (無視)
					buffer.getShort();
					break;
				// For an unknown result, the record is skipped and NullInstruction is returned
				// instead of a response.
				default:
					// 未定義の識別情報なら無視
					buffer.position(dataStartPosition + length);
					LoggerManager.getLogger("kt.command.softphone").warning(LOG_INVALID_RESULT);
					return NullInstruction.getInstance();
				}
			}
			// 次の命令の位置に進む
			buffer.position(dataStartPosition + length);
			// 戻り値を作成
			return new MeSearchResponse(result, ipAddress, errorCode, isValid);
		}
	}
}
