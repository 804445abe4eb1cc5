/*
 * Encodes a linkage request with command code 0x0002 in the same layout as the extension
 * information request: code, 2-byte length placeholder, and the extension number as 8 BCD nibbles
 * packed into 4 bytes. The buffer is flipped and the length patched in afterwards, which leaves it
 * in read mode with the position just after the length field.
 */
package jp.co.renviza.kt.command.softphone;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import jp.co.renviza.kt.command.Instruction;

/**
 * ソフトフォン連携要求のクラスです。<br>
 */
public class LinkageRequest implements Instruction {
    /** コマンドIDを表す定数 */
    private static final int COMMAND_CODE = 0x0002;

    /** BCD変換　*/
    private static final Map<String, Integer> BCD_MAP = new HashMap<String, Integer>();

    static{
    	BCD_MAP.put("1", 0x1);BCD_MAP.put("2", 0x2);BCD_MAP.put("3", 0x3);
		BCD_MAP.put("4", 0x4);BCD_MAP.put("5", 0x5);BCD_MAP.put("6", 0x6);
		BCD_MAP.put("7", 0x7);BCD_MAP.put("8", 0x8);BCD_MAP.put("9", 0x9);
		BCD_MAP.put("0", 0xA);BCD_MAP.put("*", 0xB);BCD_MAP.put("#", 0xC);
    }

    /** 内線番号 */
    private String extensionNo = "";

	/**
	 * ソフトフォン連携要求を構築します。<br>
	 *
	 * @param extensionNo 内線番号
	 */
	public LinkageRequest(String extensionNo) {
		this.extensionNo = extensionNo;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
        //IDをセット
        buffer.putChar((char) COMMAND_CODE);
        //指示長セット
        int infomationLengthPosition = buffer.position();
        buffer.putChar((char) 0x0000);
        //指示部のバッファ開始位置を保持する。
        int dataHeadPosition = buffer.position();

        //ワークデータの容量を指定する。
        byte[] extNumTemp = new byte[8];
        int setExtNumTempCount = 0;

        //BCD値に変換できる文字のみ格納する
        for(int i = 0; i < this.extensionNo.length(); i++){
        	char temp = this.extensionNo.charAt(i);
        	String stringTemp = String.valueOf(temp);
        	if(BCD_MAP.get(stringTemp) != null){
        		// Only digits, * and # are kept; 0 maps to 0xA, so it stays distinct from the zero
        		// nibbles that pad the field to 8.
        		extNumTemp[setExtNumTempCount] = BCD_MAP.get(stringTemp).byteValue();
        		setExtNumTempCount++;
        	}
        }
        //残りは0x00で埋める
        for(;setExtNumTempCount <= 7;setExtNumTempCount++){
        	extNumTemp[setExtNumTempCount] = 0x00;
        }

        //2桁ずつ1バイトにまとめて格納していく。
        byte[] extNum = new byte[4];
        //上位4bitと下位4bitに詰める
        for(int i = 0; i < 4; i++){
        	extNum[i] = (byte) (extNumTemp[i * 2] << 4);
        	// Pairs of nibbles fill each byte high then low, so 4567 packs to 0x45 0x67 0x00 0x00.
        	extNum[i] |=extNumTemp[i * 2 + 1];
        }
        buffer.put(extNum);

        //ソフトフォン連携要求の指示長を計算する。
        ((Buffer) buffer).flip();
        ((Buffer) buffer).position(infomationLengthPosition);
        // The body is the 4 packed bytes, so the length field holds 4.
        buffer.putChar((char) (buffer.limit() - dataHeadPosition));

		return buffer;
	}
}
