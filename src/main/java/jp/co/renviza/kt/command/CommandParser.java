package jp.co.renviza.kt.command;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.util.List;

/**
 * コマンド解析インターフェース
 * 
 */
public interface CommandParser {

    /**
     * 受信バイトデータをコマンド解析し、命令情報を返します。
     * 
     * @param channel
     *            受信バイトデータ
     * @return 命令情報
     * @throws IOException
     *             読み込みまたはパースに失敗した場合
     */
    List<? extends Instruction> parse(ByteChannel channel) throws IOException;
}
