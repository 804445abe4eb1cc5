/*
 * Writes a four-byte response: length 3, code 0x17, then parameter1 and parameter2. It flips the
 * buffer so the caller reads from position 0.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * リクエスト情報応答(機能キーテーブル要求)
 *
 */
public class ReqResponse implements Instruction {

    // 0x0: NOP なし
    // 0x1: ﾌｧﾝｸｼｮﾝｷｰﾃｰﾌﾞﾙ要求
    // 0x2-0xff 未使用
    private int parameter1 = 0;

    // 未定義
    private int parameter2 = 0;

    /** コマンドコード */
    private static final int COMMAND_CODE = 0x17;


    /**
     * コンストラクタ
     * @param parameter1
     * @param parameter2
     */
    public ReqResponse(int parameter1, int parameter2) {
        this.parameter1 = parameter1;
        this.parameter2 = parameter2;
    }

    @Override
    public ByteBuffer toByteBuffer(ByteBuffer buffer) {
        // コマンド長
        buffer.put( (byte) 0x3);
        // コマンドコード
        buffer.put( (byte) COMMAND_CODE );

        // Only the low eight bits of each int are written, so 0x101 goes out as 0x01.
        buffer.put((byte) parameter1);
        buffer.put((byte) parameter2);

        ((Buffer) buffer).flip();
        return buffer;
    }

}
