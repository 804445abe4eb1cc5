package jp.co.renviza.kt.media;

/**
 *メディアファクトリを作成するインターフェースです。
 *
 */
public interface MediaFactory {
    /**
     * メディアを取得します。
     * @return メディア
     */
    Media getMedia();

    /**
     * ファクトリを破棄します。
     */
    void destory();
}
