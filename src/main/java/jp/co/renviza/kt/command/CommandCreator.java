package jp.co.renviza.kt.command;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * <p>
 * コマンド生成インターフェース
 * 
 */
public interface CommandCreator {

    /**
     * {@link Instruction} をコマンドバイト列へ変換します。
     * 
     * @param instruction
     *            命令情報
     * @return コマンドバイト列
     * @throws UnsupportedEncodingException
     *             指定された文字コードに対応していない場合にスローされます。
     */
    ByteBuffer create(final Instruction instruction)
            throws UnsupportedEncodingException;
}
