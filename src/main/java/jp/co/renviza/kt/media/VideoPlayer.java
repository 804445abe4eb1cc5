package jp.co.renviza.kt.media;

import java.io.IOException;

/**
 * 映像メディアを扱うインターフェースです。
 *
 */
public interface VideoPlayer {
    /**
     * 映像メディアを開始します。
     * @param sdp SDPデータ
     * @param count 通信方向
     * @throws IOException 入出力エラーが発生した場合
     */
    void start(String sdp, int count) throws IOException;

    /**
     * 映像メディアを停止します。
     */
    void stop();

    /**
     * ミュートします。
     */
    void mute();
}
