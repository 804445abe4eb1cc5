/*
 * Holds one warning level for when the device is outside Wi-Fi coverage, starting at the
 * intermediate value 2 within the declared range of 0 to 4.
 */
package jp.co.renviza.kt.bean;

/**
 * 通知設定情報.
 */
public class NotificationSettingInformation {

    /** 圏外時警告レベルの最小値 */
    public static final int WARNING_LEVEL_OUTSIDE_WIFI_MIN = 0;
    /** 圏外時警告レベルの中間値 */
    public static final int WARNING_LEVEL_OUTSIDE_WIFI_MIN_INTERMEDIATE = 2;
    /** 圏外時警告レベルの最大値 */
    public static final int WARNING_LEVEL_OUTSIDE_WIFI_MAX = 4;

    /** 圏外時警告レベル */
    private int warningLevelOutsideWiFi = WARNING_LEVEL_OUTSIDE_WIFI_MIN_INTERMEDIATE;

    /**
     * 圏外時警告レベルを取得します.
     * @return 圏外時警告レベル
     */
    public int getWarningLevelOutsideWiFi() {
        return warningLevelOutsideWiFi;
    }

    /**
     * 圏外時警告レベルを設定します.
     * @param level 圏外時警告レベル
     */
    public void setWarningLevelOutsideWiFi(int level) {
        // The level is stored without a check against the MIN and MAX constants, so keeping it
        // within 0 to 4 is up to the caller.
        this.warningLevelOutsideWiFi = level;
    }

}
