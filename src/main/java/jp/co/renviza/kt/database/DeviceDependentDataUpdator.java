/*
 * Sets the RTP/RTCP ToS value from the device model: 0 when Build.MODEL fully matches the
 * best-effort model pattern in Constants, otherwise 184.
 */
package jp.co.renviza.kt.database;

import android.os.Build;

import jp.co.renviza.kt.bean.TerminalConfiguration;

/**
 * デバイス依存のデータを更新する。
 */
class DeviceDependentDataUpdator {
    public static void updateTerminalConfiguration(TerminalConfiguration bean) {
        String model = Build.MODEL;
        if (model.matches(Constants.BEST_EFFORT_ANDROID_TERMINAL_MODEL_REGEX.toString())) {
            bean.setRtpRtcpTos(0);
        } else {
            bean.setRtpRtcpTos(184);
        }
    }
}
