package jp.co.renviza.kt.command.softphone;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * 在席情報反映要求のクラスです。<br>
 */
public class AttendedStateInfomationUp implements Instruction {
    /** コマンドIDを表す定数 */
    private static final int COMMAND_CODE = 0x0006;
    
    /** 通知ステータス */
    private int noticeStatus = 0;
    /** 在席情報本体データ */
    private byte[] attendedStateInformation = new byte[0];

	/**
	 * 在席情報反映要求のコンストラクタです。<br>
	 * 
	 * @param noticeStatus 各在席状態のON/OFF設定
	 * @param attendedStateInformation 在席情報本体
	 */
	public AttendedStateInfomationUp(int noticeStatus, byte[] attendedStateInformation){
		//初期化処理
		this.noticeStatus = noticeStatus;
		this.attendedStateInformation = attendedStateInformation;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
        //IDをセット
		buffer.putShort((short) COMMAND_CODE);
		//指示長セット
        int infomationLengthPosition = buffer.position();
        // This is a placeholder. The real length is written here after the body, once its size is
        // known.
        buffer.putShort((short) 0x0000);
        //指示部のバッファ開始位置を保持する。
        int dataHeadPosition = buffer.position();
        //各在席状態のON・OFF設定をセット
        buffer.putShort((short) this.noticeStatus);
        //在席情報バイト列をセット
        buffer.put(this.attendedStateInformation);
        
        //在席情報反映要求の指示長を計算する。
        ((Buffer) buffer).flip();
        ((Buffer) buffer).position(infomationLengthPosition);
        // After flip, the limit is the end of the written data, so the length is 2 plus the body
        // size. For example, a 6-byte body gives 8. The returned buffer is flipped, and its
        // position is 0.
        buffer.putShort((short)(buffer.limit() - dataHeadPosition));
        ((Buffer) buffer).rewind();
		
		return buffer;
	}
}
