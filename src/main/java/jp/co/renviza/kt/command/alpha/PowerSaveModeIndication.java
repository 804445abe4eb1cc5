package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * 省電力モード表示要求
 *
 */
public class PowerSaveModeIndication implements Instruction {

    /** 省電力モード */
    // 0x00     Shift to power save mode, 移行
    // 0x01     Return from power save mode, 復旧
    private int powerSaveMode = 0;


    /**
     * コンストラクタ
     * @param parameter1 省電力モード
     * @param parameter2 リザーブ(未使用)
     */
    public PowerSaveModeIndication(int parameter1, int parameter2) {
        // parameter2 is the reserved byte and is discarded. The mode (0x00 enter, 0x01 return) is
        // kept without a range check.
        this.powerSaveMode = parameter1;
    }

    @Override
    public ByteBuffer toByteBuffer(ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    public int getPowerSaveMode () {
        return powerSaveMode;
    }

    public static class Creator implements Instruction.Creator {
        @Override
        public Instruction create(ByteBuffer buffer) {
            // コマンド長
            buffer.get();
            // コマンドコード
            buffer.get();
            //省電力モード
            int parameter1 = buffer.get() & 0xFF;
            // リザーブ
            int parameter2 = buffer.get() & 0xFF;
            // All four bytes are read, the reserved one included, so the buffer stays aligned with
            // the next command.
            return new PowerSaveModeIndication(parameter1, parameter2);
        }
    }
}
