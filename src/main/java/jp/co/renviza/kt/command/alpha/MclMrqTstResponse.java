package jp.co.renviza.kt.command.alpha;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * MCL, MCP動作試験要求応答
 *
 */
public class MclMrqTstResponse implements Instruction {

    /** 自局動作試験種別 */
    private int myTestKind = 0;

    /** 結果 */
    // 0x00     Normal, 正常
    // 0x01     Abnormal Unknown RC, 異常 (MCL 実行拒否)
    // 0x02     Abnormal LX, 複数ボタン押下中
    // 0x03-0xff    未使用
    private int result = 0;

    /** コマンドコード */
    private static final int COMMAND_CODE = 0x16;


    /**
     * コンストラクタ
     * @param myTestKind 自局動作試験種別
     * @param result 結果
     */
    public MclMrqTstResponse(int myTestKind, int result) {
        this.myTestKind = myTestKind;
        this.result = result;
    }

    /**
     * Four bytes: length 3, code 0x16, test kind, result. Each cast keeps only the low 8 bits of
     * its int.
     */
    @Override
    public ByteBuffer toByteBuffer(ByteBuffer buffer) {
        // コマンド長
        buffer.put( (byte) 0x3);
        // コマンドコード
        buffer.put( (byte) COMMAND_CODE );
        // 自局動作試験種別
        buffer.put( (byte) myTestKind);
        // 結果
        buffer.put( (byte) result);

        ((Buffer) buffer).flip();
        return buffer;
    }
}
