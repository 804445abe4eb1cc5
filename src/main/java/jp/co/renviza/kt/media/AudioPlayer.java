package jp.co.renviza.kt.media;

import java.io.IOException;

import jp.co.renviza.kt.database.DaoFactory;

/**
 * 音声メディアを扱うインターフェースです。
 *
 */
public interface AudioPlayer {

    /**
     * ポートIDをバインドします。
     * @param portId ポートID
     * @return メディアID
     * @throws IOException 入出力エラーが発生した場合
     */
    int bind(int portId) throws IOException;

    /**
     * ポートIDをアンバインドします。
     */
    void unbind();

    /**
     * 音声メディアを開始します。
     * @param sdp1 自端末
     * @param sdp2 相手端末
     * @param sdpBody SDPボディ
     * @throws IOException 入出力エラーが発生した場合
     */
    void start(String sdp1, String sdp2, String sdpBody)
            throws IOException;

    /**
     * 音声メディアを停止します。
     */
    void stop();

    /**
     * PDTを再生します。
     * @param id ポートID
     * @param toneID トーンID
     * @param dial ダイヤル
     */
    void imbandToneSend(int id, int toneID, String dial);

    /**
     * 音声メディアをミュートします。
     */
    void setMute(boolean mute);

    /**
     * 音声メディアの状態を確認します。
     * @return 状態
     */
    boolean isMute();

    /**
     * キャッシュディレクトリを設定します。
     * @param dir ディレクトリ
     */
    void setCacheDir(String dir);

    /**
     * DAOファクトリを設定します。
     * @param factory  DAOファクトリ
     */
    void setDaoFactory(DaoFactory factory);
}
