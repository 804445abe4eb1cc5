/*
 * Names configuration values whose text comes from constants.properties, a resource beside this
 * class that is loaded once when the enum is first initialised. Each constant's value is the
 * property with the same name, read as raw text, as an int or as a compiled regex.
 */
package jp.co.renviza.kt.core.nx;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Pattern;

import jp.co.renviza.kt.util.Utils;

/**
 * プロパティ管理。
 */
enum Constants {
    HISTORY_MAX_SIZE,
    INITIALIZE_INTERVAL,
    IP_REGISTER_RESPONSE_AUTHENTICATION_FAILED,
    IP_REGISTER_RESPONSE_AUTO_RECOGNITION_FAILED,
    IP_REGISTER_RESPONSE_CONGESTION,
    IP_REGISTER_RESPONSE_INVALID_DEVICE_TYPE,
    IP_REGISTER_RESPONSE_INVALID_TEN_NUMBER,
    IP_REGISTER_RESPONSE_INVALID_TERMINAL_TYPE,
    IP_REGISTER_RESPONSE_OK,
    IP_REGISTER_RESPONSE_TEN_NUMBER_BUSY,
    IP_REGISTER_RESPONSE_TEN_NUMBER_FULL,
    IP_REGISTER_RESPONSE_UNCONTAINABLE,
    ONE_TOUCH_EVENT_REGEX,
    ONE_TOUCH_OPERATION_CLICK,
    ONE_TOUCH_OPERATION_LONGCLICK,
    ONE_TOUCH_START_EVENT,
    ONE_TOUCH_STOP_EVENT,
    RTP_PORT,
    RTP_SESSION_NO,
    SDP_DESCRIPTION,
    SEND_SDP_DESCRIPTION_REGEX,
    TERMINAL_INITIAL_DATA_STOP,
    TEST_RESULT_NG,
    TEST_RESULT_OK,
    EMERGENCY_NUMBERS,
    REGULATED_SPECIAL_DIAL_FUNCTIONS,
    LINE_KEY_MAX_SIZE,
    ME_SERACH_RESPONSE_RESULT_COMPLETE,
    CALL_TIME_MAX,
    WEB_ADDRESS_SERVER_ERROR_IGNORE_REGEX;

    private static final Properties CONSTANTS;

    static {
        // A missing resource or a read failure makes class initialisation fail, so the enum cannot
        // be used at all rather than yielding empty values.
        InputStream inputStream = Constants.class
                .getResourceAsStream("constants.properties");
        if (Utils.isNull(inputStream)) {
            throw new ExceptionInInitializerError();
        }
        CONSTANTS = new Properties();
        try {
            CONSTANTS.load(inputStream);
        } catch (IOException e) {
            throw new ExceptionInInitializerError();
        } finally {
            Utils.closeQuietly(inputStream);
        }
    }

    /**
     * Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so "010" yields 8 and
     * "0x10" yields 16; an absent or non-numeric value throws.
     */
    public int toInt() {
        return Integer.decode(toString());
    }

    /**
     * Compiles a new Pattern on each call; an invalid expression throws PatternSyntaxException.
     */
    public Pattern toPattern() {
        return Pattern.compile(toString());
    }

    /**
     * Returns the raw property text, or null when constants.properties has no key equal to the
     * constant's name.
     */
    @Override
    public String toString() {
        return CONSTANTS.getProperty(name());
    }
}
