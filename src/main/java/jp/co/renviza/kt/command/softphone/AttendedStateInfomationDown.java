/*
 * Holds a notice status and a raw status byte block read from a buffer; encoding it throws, so it
 * is receive-only. The nested creator reads a 2-byte unsigned length, a 2-byte unsigned status,
 * then length minus 2 body bytes, so the length counts the status field plus the body.
 */
package jp.co.renviza.kt.command.softphone;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alphanx.NullInstruction;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 在席情報通知のクラスです。<br>
 */
public class AttendedStateInfomationDown implements Instruction {

    /** 通知ステータス格納宣言 */
    private int noticeStasus = 0;
    /** 在席情報本体格納宣言 */
    private byte[] attendedStatus = new byte[0];

	/**
	 * 在席情報通知のコンストラクタです。<br>
	 * @param noticeStasus 通知ステータス
	 * @param attendedStatus 在席情報本体
	 */
	public AttendedStateInfomationDown(
			int noticeStasus, byte[] attendedStatus) {
		//初期化
		this.noticeStasus = noticeStasus;
		this.attendedStatus = attendedStatus;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		// Only decoding through the creator is supported here; any attempt to serialize fails at
		// once.
		throw new UnsupportedOperationException();
	}

	/**
	 * 通知ステータスを取得処理です。<br>
	 * 
	 * @return 通知ステータス格納宣言
	 */
	public int getNoticeStasus() {
		return noticeStasus;
	}

	/**
	 * 在席情報本体を取得処理です。<br>
	 * 
	 * @return 在席情報本体格納宣言
	 */
	public byte[] getAttendedStatus() {
		// Returns the array held by the instance, the one the creator filled, without cloning it.
		return attendedStatus;
	}

    /**
     * <p>
     * {@link AttendedStateInfomationDown}を{@link ByteBuffer}から生成するオブジェクトの定義です。
     * </p>
     */
    public static class Creator implements Instruction.Creator {
        /**
         * ログに出力するメッセージ定義です。<br>
         */
        private static final String LOG_INVALID_LENGTH = "指示長が不当です。";

        @Override
        public Instruction create(ByteBuffer buffer) {
        	//指示長を取得
            int length = buffer.getShort() & 0xFFFF;
            //指示部から通知ステータスを取得
            int noticeStatus = buffer.getShort() & 0xFFFF;
            //指示部から在席情報本体を取得(指示長から通知ステータス分を除く)
            int statusLength = length - 2;
            // A length below 2 cannot hold the status field; 4 bytes are already consumed by then,
            // and the null instruction is returned instead of an object.
            if (statusLength < 0) {
                //kt.command.softphoneロガーを保持する。細分化は固定とする。
                LoggerManager.getLogger("kt.command.softphone").warning(LOG_INVALID_LENGTH);
                return NullInstruction.getInstance();
            }
            if (statusLength > buffer.remaining()) {
                // Checked before allocating, so a short buffer fails without reading part of the
                // body; a length of 10 needs 8 remaining bytes.
                throw new BufferUnderflowException();
            }
            byte[] attendStatus = new byte[statusLength];
            buffer.get(attendStatus);
            
            return new AttendedStateInfomationDown(noticeStatus, attendStatus);
        }
    }
}
