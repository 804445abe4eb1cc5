package jp.co.renviza.kt.media;

import java.util.Map;

/**
 * メディアファクトリを作成するための抽象クラスです。
 *
 */
public abstract class AbstractMediaFactory implements MediaFactory {
    /**
     * メディアファクトリを取得します。
     *
     * @param properties
     *            プロパティ
     * @return メディアファクトリ
     * @throws IllegalStateException
     *             メディアファクトリが取得できなかった場合
     */
    public static MediaFactory getMediaFactory(Map<String, String> properties) {
        // Always throws IllegalStateException, whatever the properties; being static, subclasses
        // cannot override it.
        throw new IllegalStateException();
    }
}
