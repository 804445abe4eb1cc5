/*
 * Decodes a ringtone information notice through the nested Creator into an FTP server address
 * string and a hash byte array; toByteBuffer is not supported. The body is a 4-byte address
 * followed by a hash that fills the rest of the announced length. The Creator ends at
 * dataStartPosition + length.
 */
package jp.co.renviza.kt.command.ip;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * 着信音情報通知
 * 
 */
public class RingtoneInformation implements Instruction {

	/** FTPサーバIPアドレスの長さ */
	private static final int FTP_SERVER_IP_ADDRESS_LENGTH = 4;

	/** FTPサーバIPアドレス */
	private String ftpServerIpAddress = "";

	/** ハッシュ値 */
	private byte[] hash = new byte[0];

	/**
	 * コンストラクタ
	 * 
	 * @param ftpServerIpAddress
	 *            FTPサーバIPアドレス
	 * @param hash
	 *            ハッシュ値
	 */
	public RingtoneInformation(String ftpServerIpAddress, byte[] hash) {
		this.ftpServerIpAddress = ftpServerIpAddress;
		this.hash = hash;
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
	 * FTPサーバIPアドレスを取得する。
	 * 
	 * @return FTPサーバIPアドレス
	 */
	public String getFtpServerIpAddress() {
		return this.ftpServerIpAddress;
	}

	/**
	 * ハッシュ値を取得する。
	 * 
	 * @return ハッシュ値
	 */
	public byte[] getHash() {
		// Returns the internal array, not a copy.
		return this.hash;
	}

	/**
	 * 着信音情報通知用ファクトリ
	 */
	public static class Creator implements Instruction.Creator {

		/**
		 * {@inheritDoc}
		 */
		public Instruction create(ByteBuffer buffer) {
			// 情報長を取得
			int length = buffer.getShort() & 0xFFFF;
			// データ開始位置を取得
			int dataStartPosition = buffer.position();

			// 情報長がFTPサーバIPアドレス分に満たない、またはバッファ残量を超える場合は不正
			if (length < FTP_SERVER_IP_ADDRESS_LENGTH
					|| length > buffer.remaining()) {
				// Rejects a body shorter than the address or longer than the bytes left, before
				// any data is read. The buffer is then still positioned just past the length
				// field.
				throw new BufferUnderflowException();
			}

			// ハッシュ値を保持
			byte[] hash = new byte[length - FTP_SERVER_IP_ADDRESS_LENGTH];

			// パケットから取得した、FTPサーバアドレスの格納先
			byte[] ftpServerIpAddressByte = new byte[FTP_SERVER_IP_ADDRESS_LENGTH];
			// FTPサーバアドレスの取得・変換
			buffer.get(ftpServerIpAddressByte, 0, FTP_SERVER_IP_ADDRESS_LENGTH);
			// Each address byte is masked to 0..255 and the four numbers are joined with dots. For
			// example, a 20-byte body gives a dotted four-number string and a 16-byte hash, and a
			// 4-byte body gives an empty hash.
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < FTP_SERVER_IP_ADDRESS_LENGTH; i++) {
				sb.append(ftpServerIpAddressByte[i] & 0xFF);
				if (i < ftpServerIpAddressByte.length - 1) {
					sb.append(".");
				}
			}
			String ftpServerIpAddress = sb.toString();

			// ハッシュ値の取得
			buffer.get(hash, 0, hash.length);
			// 次の命令の位置に進む
			buffer.position(dataStartPosition + length);

			// 戻り値を作成
			return new RingtoneInformation(ftpServerIpAddress, hash);
		}

	}
}
