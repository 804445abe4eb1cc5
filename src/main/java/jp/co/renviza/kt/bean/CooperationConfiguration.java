package jp.co.renviza.kt.bean;

/**
 * 連携設定情報.
 */
public class CooperationConfiguration {

    /** 連携番号で未指定状態を表す値 */
    public static final int TEN_UNSPECIFIED = 0;

    /** 連携番号 */
    private int ten = TEN_UNSPECIFIED;
    /** 連携用接続先装置種別 */
    private int deviceType = 222;
    /** 外線発信時CO番号選択可能フラグ */
    private boolean isPrefixSelectable = false;

    /**
     * 連携番号を取得します.
     * @return 連携番号
     */
    public int getTen() {
        // Returns TEN_UNSPECIFIED (0) until setTen is called, so callers should read 0 as no
        // number set.
        return ten;
    }

    /**
     * 連携番号を設定します.
     * @param ten 連携番号
     */
    public void setTen(int ten) {
        this.ten = ten;
    }

    /**
     * 連携用接続先装置種別を取得します.
     * @return 連携用接続先装置種別
     */
    public int getDeviceType() {
        // Defaults to 222 when never set; setDeviceType stores any int without a check.
        return deviceType;
    }

    /**
     * 連携用接続先装置種別を設定します.
     * @param deviceType 連携用接続先装置種別
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * 外線発信時CO番号選択可能フラグを取得します.
     * @return true:選択可能、false:選択不可能
     */
    public boolean isPrefixSelectable() {
        return isPrefixSelectable;
    }

    /**
     * 外線発信時CO番号選択可能フラグを設定します.
     * @param isPrefixSelectable true:選択可能、false:選択不可能
     */
    public void setPrefixSelectable(boolean isPrefixSelectable) {
        this.isPrefixSelectable = isPrefixSelectable;
    }
}
