package jp.co.renviza.kt.bean;

/**
 * 音声設定情報.
 */
public class AudioConfiguration {

    /** マイクゲイン */
    private int micGain;
    /** 消音状態 */
    private boolean isMute = false;

    /**
     * マイクゲインを取得します.
     * @return マイクゲイン
     */
    public int getMicGain() {
        return micGain;
    }

    /**
     * マイクゲインを設定します.
     * @param micGain マイクゲイン
     */
    public void setMicGain(int micGain) {
        // Any int is stored as given, with no range check.
        this.micGain = micGain;
    }

    /**
     * 消音状態を取得します.
     * @return true:消音状態
     */
    public boolean isMute() {
        return isMute;
    }

    /**
     * 消音状態を設定します.
     * @param isMute 消音状態
     */
    public void setMute(boolean isMute) {
        // Mute and gain are separate fields, so setting mute leaves the stored mic gain unchanged.
        this.isMute = isMute;
    }
}
