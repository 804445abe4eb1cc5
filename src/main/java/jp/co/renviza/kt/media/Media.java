package jp.co.renviza.kt.media;

import jp.co.renviza.kt.database.DaoFactory;

/**
 * 音声/映像/トーンを扱うインターフェースです。
 *
 */
public interface Media {
    /**
     * 音声のプレーヤーを取得します。
     * @return 音声のプレーヤー
     */
    AudioPlayer getAudio();

    /**
     * 映像のプレーヤーを取得します。
     * @return 映像のプレーヤー
     */
    VideoPlayer getVideo();

    /**
     * トーンのプレーヤーを取得します。
     * @return トーンのプレーヤー
     */
    TonePlayer getTone();

    /**
     * DAOファクトリを設定します。
     * @param factory DAOファクトリ
     */
    void setDaoFactory(DaoFactory  factory);
}
