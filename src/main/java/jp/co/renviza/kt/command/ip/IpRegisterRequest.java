/*
 * Serializes a terminal registration request into a ByteBuffer supplied by the caller. The record
 * is a 2-byte command code and a 2-byte length placeholder, followed by the MAC address, five
 * 16-bit device fields, four zero bytes, a BCD-packed extension number and a Shift_JIS network
 * address ending in a zero byte. Once the data is written, toByteBuffer fills in the length
 * placeholder and returns the buffer flipped. Its limit then marks the end of the record. The
 * static BCD_MAP drives the extension encoding.
 */
package jp.co.renviza.kt.command.ip;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 端末登録要求
 * 
 */
public class IpRegisterRequest implements Instruction {

	/** 識別コード */
	private static final int COMMAND_CODE = 0x2101;

	/** 文字エンコーディングのログ */
	private static final String LOG_UNSUPPORTED_ENCODING = "文字のエンコーディングがサポートされていません。";

	/** 数字、記号変換辞書 */
	private static final Map<Character, Integer> BCD_MAP = new HashMap<Character, Integer>();

	private String macAddress = ""; // 端末MACアドレス:String型 数字12桁:6byte
	private int deviceCode = 0x0001; // 端末コード:2byte: 0x0001(固定)
	private int version = 0x0000; // バージョン:2byte:
	private int revision = 0x0000; // リビジョン:2byte:0x0000(固定)
	private int ten = 0x0000; // 10:2byte:0x0000(固定)
	private int deviceType = 0x0000; // 端末種別:2byte:0x0000(固定)
	/**
	 * Dial string that is packed as at most eight 4-bit codes.
	 */
	private String extensionNo = "";
	/**
	 * Encoded as Shift_JIS and followed by one zero byte on the wire.
	 */
	private String networkAddress = "";

	static {
		// Dial characters map to 4-bit codes. '0' maps to 0x0A, which keeps it apart from the 0
		// nibble used as padding. Any character not listed is dropped when encoding.
		BCD_MAP.put('1', 0x01);
		BCD_MAP.put('2', 0x02);
		BCD_MAP.put('3', 0x03);
		BCD_MAP.put('4', 0x04);
		BCD_MAP.put('5', 0x05);
		BCD_MAP.put('6', 0x06);
		BCD_MAP.put('7', 0x07);
		BCD_MAP.put('8', 0x08);
		BCD_MAP.put('9', 0x09);
		BCD_MAP.put('0', 0x0A);
		BCD_MAP.put('*', 0x0B);
		BCD_MAP.put('#', 0x0C);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param macAddress
	 *            macアドレス
	 * @param deviceCode
	 *            端末コード
	 * @param version
	 *            バージョン
	 * @param revision
	 *            リビジョン
	 * @param ten
	 *            10
	 * @param deviceType
	 *            端末種別
	 * @param extensionNo
	 *            ダイヤルプランおよび内線番号
	 * @param networkAddress
	 *            ネットワークアドレス
	 */
	public IpRegisterRequest(String macAddress, int deviceCode, int version,
			int revision, int ten, int deviceType, String extensionNo,
			String networkAddress) {
		this.macAddress = macAddress;
		this.deviceCode = deviceCode;
		this.version = version;
		this.revision = revision;
		this.ten = ten;
		this.deviceType = deviceType;
		this.extensionNo = extensionNo;
		this.networkAddress = networkAddress;
	}

	public ByteBuffer toByteBuffer(ByteBuffer buffer)
			throws UnsupportedEncodingException {
		
		// コマンドコード設定
		buffer.putShort((short) COMMAND_CODE);
		// 情報長位置の保存
		int infomationLengthPosition = buffer.position();
		// のちに設定する情報長
		buffer.putShort((short) 0x0000);
		// データの先頭位置を保存
		int dataHeadPosition = buffer.position();

		// macAddress セット
		int i;
		// Colons are stripped, and the first twelve hex digits are read in pairs. For example,
		// "00:1A:2B:3C:4D:5E" gives the bytes 00 1A 2B 3C 4D 5E. With fewer than twelve digits,
		// substring throws; any extra digits are ignored.
		String macAddr = macAddress.replace(":", "");
		for (i = 0; i < 12; i += 2) {
			buffer.put((byte) Integer.parseInt(macAddr.substring(i, i + 2), 16));
		}

		// deviceCode セット
		buffer.putShort((short) deviceCode);
		// version セット
		buffer.putShort((short) version);
		// revision セット
		buffer.putShort((short) revision);
		//ten セット
		buffer.putShort((short) ten);
		// deviceType セット
		buffer.putShort((short) deviceType);
		//Ext Trueを設定する
		buffer.putInt(0x00000000);

		//内線番号登録
		//文字列を一文字ずつ　BCDコードセット
		byte[] extNumTemp = new byte[8];
		//extNumTempにセットした個数
		int setExtNumTempCount = 0;
		// Mapped characters fill extNumTemp in order, one code per slot. A ninth mapped character
		// overruns the 8-slot array and throws ArrayIndexOutOfBoundsException.
		for (i = 0; i < extensionNo.length(); i++) {
			char temp = extensionNo.charAt(i);

			if (BCD_MAP.get(temp) != null) {
				extNumTemp[setExtNumTempCount] = BCD_MAP.get(temp)
						.byteValue();
				setExtNumTempCount++;
			}
		}
		//'0000'を足りないやつに詰める
		for ( ; setExtNumTempCount <=  7; setExtNumTempCount++) {
			extNumTemp[setExtNumTempCount] = 0x0000;
		}
		//extNumTempに入ってるbcdコードを一つにまとめてextNumに保持
		byte[] extNum = new byte[4];
		// Slots are paired into bytes, high nibble first. For example, "123" fills the slots as
		// 1,2,3,0,0,0,0,0 and packs to 0x12 0x30 0x00 0x00.
		for (i = 0; i < 4; i++) {
			//shiftして保持
			extNum[i] = (byte) (extNumTemp[i * 2] << 4);
			//OR処理でextNumTempの二個目の値を保持
			extNum[i] |= extNumTemp[i * 2 + 1];
		}
		//内線番号をbufferに格納
		buffer.put(extNum);

		byte[] networkAddressBytes;
		try {
			networkAddressBytes = networkAddress
					.getBytes("SJIS");
		} catch (UnsupportedEncodingException e) {
			LoggerManager.getLogger("kt.command.ip").warning(
					LOG_UNSUPPORTED_ENCODING);
			// The failure is logged, then rethrown as a new exception with no cause or message.
			throw new UnsupportedEncodingException();
		}

		buffer.put(networkAddressBytes);
		buffer.put((byte) 0x00);

		// 情報長に情報長と端末登録要求のデータ部の長さをセット
		buffer.flip();
		// After flip, the limit is the end of the record. The length counts everything after the
		// length field: 24 fixed bytes plus the address and its terminator, so an 11-byte address
		// gives 36.
		buffer.position(infomationLengthPosition);
		buffer.putShort((short) (buffer.limit() - dataHeadPosition));
		return buffer;
	}
}
