/*
 * Chooses the command factory: getFactory ignores the profile map and returns a new
 * NxCommandFactory on every call, so every caller gets the same kind of factory.
 */
package jp.co.renviza.kt.command;

import java.util.Map;

import jp.co.renviza.kt.command.alphanx.NxCommandFactory;

/**
 *  コマンド生成ファクトリを作成するための抽象クラスです。
 */
public abstract class AbstractCommandFactory implements CommandFactory {

    /**
     *
     * コマンドファクトリを取得します。
     *
     * @param profile
     *            プロファイル情報（現在は参照されません）
     * @return コマンドファクトリ
     * 
     */
    public static CommandFactory getFactory(Map<String, String> profile) {
        return new NxCommandFactory();
    }
}
