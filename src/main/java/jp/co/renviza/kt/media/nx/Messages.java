/*
 * Maps each constant, by its name, to a text in a message resource bundle that is loaded once when
 * the enum is first used. The plain toString returns that text, and the varargs form treats it as
 * a String.format pattern.
 */
package jp.co.renviza.kt.media.nx;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * メッセージを格納する列挙型です。
 *
 * <p>
 * この列挙型のメッセージはリソースファイル message.properties に記述されています。
 * </p>
 *
 */
enum Messages {
    FAILED_LOAD_LIBRARY,
    PORT_BIND_FAILED,
    PORT_UNBIND_FAILED,
    INVALID_JNI_LIBRARY_STATUS,
    INVALID_RECEIVE_SDP_FORMAT,
    INVALID_INBAND_TONE_DIAL,
    UNSPECIFIED_DAO,
    CANNOT_ACCESS_SDCARD,
    CANNOT_GET_CACHE_DIR_PATH,
    LOG_FAIL_TO_GET_PREVIOUS_CHIME_DATA,
    LOG_FAIL_TO_GENERATE_TONE,
    INTERRUPTED_AUDIOTRACK_PLAY,
    AUDIO_PLAY_TYPE_FAILED,
    AUDIO_PLAY_TONE_TYPE_FAILED;

    /** リソースバンドル. */
    private static final ResourceBundle BUNDLE
        = ResourceBundle.getBundle("jp/co/renviza/kt/media/nx/message");

    /**
     * リソースバンドルからメッセージを取得します。
     *
     * @return メッセージ
     */
    private String getString() {
        // Returned unchanged when the bundle has no key equal to this constant's name, so a
        // missing entry never throws.
        String message = "### missing resource ###";
        try {
            message = BUNDLE.getString(name());
        } catch (MissingResourceException e) {
            // if the message doesn't exist, return above default response.
        }
        return message;
    }

    /**
     * リソースバンドルからメッセージを取得します。
     *
     * @return メッセージ
     */
    @Override
    public String toString() {
        return getString();
    }

    /**
     * リソースバンドルからメッセージを取得します。
     *
     * @param arguments
     *            引数
     * @return メッセージ
     */
    public String toString(final Object... arguments) {
        // If there are fewer arguments than the pattern's format specifiers, String.format throws;
        // the placeholder text has no specifiers, so it comes back unchanged.
        return String.format(getString(), arguments);
    }
}
