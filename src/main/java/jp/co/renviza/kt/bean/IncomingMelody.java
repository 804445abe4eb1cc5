package jp.co.renviza.kt.bean;

/**
 * 着信メロディ設定情報.
 */
public class IncomingMelody {

    /** 設定可能なメロディ番号の最大値 */
    public static final int MELODY_MAX_SIZE = 16;
    /** アセット上のプリセットメロディファイルパス */
    public static final String PRESET_MELODY_ASSET_FILE_PATH = "melody/preset_melody_%02d.wav";

    /** 着信メロディ番号 */
    private int melodyNo = 0;
    /** プリセットメロディ使用フラグ */
    private boolean isUsePreset = true;
    /** 着信メロディなしフラグ */
    private boolean isNone = false;
    /** 着信メロディファイルパス */
    private String melodyFilePath = "";

    /**
     * 着信メロディ番号を取得します.
     * @return 着信メロディ番号
     */
    public int getMelodyNo() {
        return melodyNo;
    }

    /**
     * 着信メロディ番号を設定します.
     * @param melodyNo 着信メロディ番号
     */
    public void setMelodyNo(int melodyNo) {
        // No check against MELODY_MAX_SIZE (16) is made here. Formatting a number into
        // PRESET_MELODY_ASSET_FILE_PATH pads it to two digits, e.g. 3 gives
        // melody/preset_melody_03.wav.
        this.melodyNo = melodyNo;
    }

    /**
     * プリセットメロディ使用フラグを取得します.<br>
     *
     * @return プリセットメロディ使用フラグ
     */
    public boolean isUsePreset() {
        return isUsePreset;
    }

    /**
     * プリセットメロディ使用フラグを設定します.<br>
     *
     * @param isUsePreset プリセットメロディ使用フラグ
     */
    public void setUsePreset(boolean isUsePreset) {
        this.isUsePreset = isUsePreset;
    }

    /**
     * 着信メロディなしフラグを取得します.
     * @return 着信メロディなしフラグ
     */
    public boolean isNone() {
        return isNone;
    }

    /**
     * 着信メロディなしフラグを設定します.
     * @param isNone 着信メロディなしフラグ
     */
    public void setNone(boolean isNone) {
        this.isNone = isNone;
    }

    /**
     * 着信メロディファイルパスを取得します.
     * @return 着信メロディファイルパス
     */
    public String getMelodyFilePath() {
        // Starts as an empty string, but setMelodyFilePath stores whatever it is given, null
        // included.
        return melodyFilePath;
    }

    /**
     * 着信メロディファイルパスを設定します.<br>
     * @param path 着信メロディファイルパス
     */
    public void setMelodyFilePath(String path) {
        this.melodyFilePath = path;
    }
}
