/*
 * Maps each constant to a text looked up by its name in the message resource bundle, which is
 * loaded once when the enum is initialized. toString returns that text, or a fixed marker when the
 * key is missing, and toString(Object...) uses it as a String.format pattern.
 */
package jp.co.renviza.kt.database;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

enum Messages {
    /**
     * 音声パラメータ更新時のエラーメッセージ
     */
    FAILED_LOAD_AUDIO_PARAMETER,

    /**
     * DBアップロード処理(V1からV2)
     */
    DATABASE_UPLOAD_V1_TO_V2;


    /**
     * バンドルプロパティファイルのパス
     */
    private static final String BUNDLE_NAME = "jp/co/renviza/kt/database/message";

    /**
     * バンドルオブジェクト
     */
    private static final ResourceBundle BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private String getString() {
        String str;
        try {
            str = BUNDLE.getString(name());
        } catch (MissingResourceException e) {
            str = "### missing resource ###";
        }
        return str;
    }

    @Override
    public String toString() {
        return getString();
    }

    public String toString(Object... param) {
        return String.format(getString(), param);
    }
}
