package jp.co.renviza.kt.command.ip;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alphanx.NullInstruction;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 端末登録応答
 * 
 */
public class IpRegisterResponse implements Instruction {

	/** 識別情報 */
	private int result = 0;
	/** Keep Aliveインターバル */
	private int keepAliveInterval = 0;
	/** エラーコード */
	private int errorCode = 0;
	/** ソフトウェアバージョン */
	private int softwareVersion = 0;
	/** ソフトウェアリビジョン */
	private int softwareRevision = 0;
	/** FTPサーバIPアドレス */
	private String ftpServerIpAddress = "";

	/**
	 * コンストラクタ
	 * 
	 * @param result
	 *            識別情報
	 * @param keepAliveInterval
	 *            Keep Aliveインターバル
	 * @param errorCode
	 *            エラーコード
	 * @param softwareVersion
	 *            ソフトウェアバージョン
	 * @param softwareRevision
	 *            ソフトウェアリビジョン
	 * @param ftpServerIpAddress
	 *            FTPサーバIPアドレス
	 */
	public IpRegisterResponse(int result, int keepAliveInterval, int errorCode,
			int softwareVersion, int softwareRevision, String ftpServerIpAddress) {
		this.result = result;
		this.keepAliveInterval = keepAliveInterval;
		this.errorCode = errorCode;
		this.softwareVersion = softwareVersion;
		this.softwareRevision = softwareRevision;
		this.ftpServerIpAddress = ftpServerIpAddress;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException
	 *             このメソッドは利用できない。
	 */
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		// This response is only decoded through Creator, so encoding is not supported.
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
	 * Keep Aliveインターバルを取得する。
	 * 
	 * @return Keep Aliveインターバル
	 */
	public int getKeepAliveInterval() {
		return this.keepAliveInterval;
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
	 * ソフトウェアバージョンを取得する。
	 * 
	 * @return ソフトウェアバージョン
	 */
	public int getSoftwareVersion() {
		return this.softwareVersion;
	}

	/**
	 * ソフトウェアリビジョンを取得する。
	 * 
	 * @return ソフトウェアリビジョン
	 */
	public int getSoftwareRevision() {
		return this.softwareRevision;
	}

	/**
	 * FTPサーバIPアドレスを取得する。
	 * 
	 * @return FTPサーバIPアドレス
	 */
	public String getFtpServerIpAddress() {
		return this.ftpServerIpAddress;
	}

	/**
	 * 端末登録応答用ファクトリ
	 */
	public static class Creator implements Instruction.Creator {

		/** 無効な結果のログ */
		private static final String LOG_INVALID_RESULT = "無効な結果です。";

		/**
		 * {@inheritDoc}
		 */
		public Instruction create(ByteBuffer buffer) {

			// 情報長を取得
			int length = buffer.getShort() & 0xFFFF;
			// データ開始位置を取得
			int dataStartPosition = buffer.position();
			// 結果を取得
			int result = buffer.getShort() & 0xFFFF;

			// KeepAliveIntervalを保持する変数
			int keepAliveInterval = 0;

			// ErrorCodeを保持する変数
			int errorCode = 0;

			// ソフトウェアバージョンを保持する変数
			int version = 0;

			// ソフトウェアリビジョンを保持する変数
			int revision = 0;

			// パケットから受け取ったFTPサーバアドレスを格納する領域
			byte[] ftpAddressByte = new byte[4];

			// サーバーアドレスを文字列にしたものを保持する変数
			String ftpAddress = "";

			// 識別情報が0ならKeepAliveIntervalを取得
			// 識別情報が1ならERROR CODEを取得
			// 識別情報が2ならソフトウェアバージョン、ソフトウェアリビジョン、FTPサーバIPアドレスを取得
			// それ以外の場合は無視するので次の命令へ
			switch (result) {
			// Each result code fills only its own fields. The others keep 0 and the address stays
			// "".
			case 0:
				// KeepAliveIntervalを取得
				keepAliveInterval = buffer.getShort() & 0xFFFF;
				// The final position comes from the declared length, not from the bytes read, so
				// extra body bytes are skipped.
				break;
			case 1:
				// ERROR CODEを取得
				errorCode = buffer.getShort() & 0xFFFF;
				break;
			// Result 2 carries 8 bytes: version, revision and a 4-byte IPv4 address.
			case 2:
				// ソフトウェアバージョン(short型)を取得
				version = buffer.getShort() & 0xFFFF;
				// ソフトウェアリビジョン(short型)を取得
				revision = buffer.getShort() & 0xFFFF;
				// FTPサーバIPアドレス(4byte)を取得
				buffer.get(ftpAddressByte);

				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 4; i++) {
					sb.append((ftpAddressByte[i] & 0xFF));
					if (i < 3) {
						sb.append(".");
					}
				}
				ftpAddress = sb.toString();
				break;
			default:
				// An unknown result skips the whole body by its declared length, so the next
				// command still starts at the right byte. NullInstruction is returned instead of a
				// response.
				buffer.position(dataStartPosition + length);
				LoggerManager.getLogger("kt.command.softphone").warning(LOG_INVALID_RESULT);
				return NullInstruction.getInstance();
			}
			// 次の命令の位置に進む
			buffer.position(dataStartPosition + length);
			// 戻り値を作成
			return new IpRegisterResponse(result, keepAliveInterval, errorCode, version, revision, ftpAddress);
		}
	}
}
