package jp.co.renviza.kt.media;

import java.io.IOException;

import jp.co.renviza.kt.command.alpha.ToneId;
import jp.co.renviza.kt.common.Tone;

/**
 * トーンを扱うインターフェースです。
 *
 */
public interface TonePlayer {

    /**
     * 指定されたトーンを開始します。
     * @param toneId トーンID
     * @param tone トーン
     * @throws IOException 入出力エラーが発生した場合
     */
    void start(final ToneId toneId, final Tone tone)
            throws IOException;

    /**
     * すべてのトーンを停止します。
     */
    void stop();

    /**
     * 指定されたトーンを停止します。
     * @param toneId トーンID
     */
    void stop(final ToneId toneId);

    /**
     * スピーカーから出力されるトーンを停止します。
     */
    void stopSpeakerOutputTone();

    /**
     * ミュートします。
     */
    void mute();
}
