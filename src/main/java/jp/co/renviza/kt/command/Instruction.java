package jp.co.renviza.kt.command;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * 電話端末の命令
 * 
 */
public interface Instruction {

    /**
     * Builds an Instruction from a buffer positioned at a received command; the creators shown
     * read the command code and parameter count first.
     */
    public static interface Creator {
        Instruction create(final ByteBuffer buf)
                throws UnsupportedEncodingException;
    }

    /**
     * {@link Instruction} を{@link ByteBuffer} へ変換します。
     * 
     * @param buffer
     *            {@link ByteBuffer}
     * @return {@link ByteBuffer}
     * @throws UnsupportedEncodingException
     *             あらかじめ定義された文字コードがサポートされていない場合にスローされます。
     */
    ByteBuffer toByteBuffer(final ByteBuffer buffer)
            throws UnsupportedEncodingException;
}
