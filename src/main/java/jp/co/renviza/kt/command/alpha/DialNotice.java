/*
 * Encodes one dial key press as four bytes: the value 3, command code 0x21, the dial code and a
 * zero byte. The DIAL_CODE constants list the codes callers pass to the constructor; note that
 * digit 0 is sent as 0x0A, while 0x00 means NULL.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * ダイヤル通知命令
 */
public class DialNotice implements Instruction {

    /** コマンドコード */
    private static final int COMMAND_CODE = 0x21;

    /** ダイヤルコード：NULL */
    public static final int DIAL_CODE_NULL = 0x00;

    /** ダイヤルコード：1 */
    public static final int DIAL_CODE_1 = 0x01;

    /** ダイヤルコード：2 */
    public static final int DIAL_CODE_2 = 0x02;

    /** ダイヤルコード：3 */
    public static final int DIAL_CODE_3 = 0x03;

    /** ダイヤルコード：4 */
    public static final int DIAL_CODE_4 = 0x04;

    /** ダイヤルコード：5 */
    public static final int DIAL_CODE_5 = 0x05;

    /** ダイヤルコード：6 */
    public static final int DIAL_CODE_6 = 0x06;

    /** ダイヤルコード：7 */
    public static final int DIAL_CODE_7 = 0x07;

    /** ダイヤルコード：8 */
    public static final int DIAL_CODE_8 = 0x08;

    /** ダイヤルコード：9 */
    public static final int DIAL_CODE_9 = 0x09;

    /** ダイヤルコード：0 */
    public static final int DIAL_CODE_0 = 0x0A;

    /** ダイヤルコード：* */
    public static final int DIAL_CODE_ASTERRISK = 0x0B;

    /** ダイヤルコード：# */
    public static final int DIAL_CODE_SHARP = 0x0C;

    /** ダイヤルコード：ポーズ */
    public static final int DIAL_CODE_PAUSE = 0x0D;

    /** ダイヤルコード RESERVE1：予約 */
    public static final int DIAL_CODE_RESERVE1 = 0x0E;

    /** ダイヤルコード RESERVE2：予約 */
    public static final int DIAL_CODE_RESERVE2 = 0x0F;

    /** ダイヤルコード */
    private int dialCode = 0;

    /**
     * コンストラクタ
     * 
     * @param dialCode
     *            ダイヤルコード
     */
    public DialNotice(int dialCode) {
        // The code is stored as given, and only its low eight bits survive the byte cast when it
        // is encoded.
        this.dialCode = dialCode;
    }

    /**
     * Writes from the buffer's current position, so at least four bytes must remain, then flips
     * the buffer so it reads from the start; for example, an empty buffer ends with position 0 and
     * limit 4.
     */
    @Override
    public ByteBuffer toByteBuffer(ByteBuffer buffer) {
        // The leading 3 equals the number of bytes written after it.
        buffer.put((byte)3);
        buffer.put((byte)COMMAND_CODE);
        buffer.put((byte)this.dialCode);
        buffer.put((byte)0x00);
        ((Buffer) buffer).flip();
        return buffer;
    }
}
