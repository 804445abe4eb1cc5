package jp.co.renviza.kt.command;

/**
 * コマンドパーサーとコマンド生成クラスのファクトリ
 * 
 */
public interface CommandFactory {

    /**
     * コマンドパーサーを取得します。
     * 
     * @return コマンドパーサー
     */
    CommandParser getParser();

    /**
     * コマンド生成クラスを取得します。
     * 
     * @return コマンド生成クラス
     */
    CommandCreator getCreator();
}
