/*
 * Reads past a four-byte command and ignores its reason and parameter bytes, then returns an empty
 * Nothing so the stream stays aligned. Nothing holds no state, and its toByteBuffer always throws.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * Nothing
 * VdiでAlphaは使用しない命令のクラス
 *
 */
public class Nothing implements Instruction {

    @Override
    public ByteBuffer toByteBuffer(ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    public static class Creator implements Instruction.Creator {

        /**
         * {@inheritDoc}
         */
        @Override
        public Instruction create(ByteBuffer buffer) {
            // コマンド長
            buffer.get();
            // コマンドコード
            buffer.get();
            // 理由
            buffer.get();
            // パラメータ
            buffer.get();
            return new Nothing();
        }
    }
}
