/*
 * Writes a fixed four-byte command: length 3, code 0x22, the LK number cut to one byte, and a zero
 * reserve byte. It then flips the buffer so the caller reads it from position 0.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * LineKeyNotice 定義情報通知(機能キーテーブル)命令
 */
public class LineKeyNotice implements Instruction {

    /** LK番号 */
    private int lineKeyNumber = 0;

    /** コマンドコード */
    private static final int COMMAND_CODE = 0x22;

    /**
     * コンストラクタ
     * @param lineKeyNumber LK番号
     */
    public LineKeyNotice(int lineKeyNumber) {
        this.lineKeyNumber = lineKeyNumber;
    }

    @Override
    public ByteBuffer toByteBuffer(ByteBuffer buffer) {
        // コマンド長
        buffer.put( (byte) 0x3);
        // コマンドコード
        buffer.put( (byte) COMMAND_CODE);
        // LK番号
        buffer.put( (byte) lineKeyNumber);
        // リザーブ
        buffer.put( (byte) 0x0);

        ((Buffer) buffer).flip();
        return buffer;
    }
}
