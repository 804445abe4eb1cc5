/*
 * Names the message keys of the "message" bundle in this package, one constant per key. getString
 * looks up the constant's own name in the bundle, and both toString variants return that text, the
 * variadic one after String.format fills in the arguments.
 */
package jp.co.renviza.kt.ui.app;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

enum Messages {

    INVALID_INCOMING_MELODY_NO,

    FAIL_TO_GET_INCOMING_MELODY_DATA,

    FAIL_TO_COPY_FILE,

    FILE_FORMAT_ERROR,

    FAIL_TO_CREATE_EXPORT_FILE,

    FAIL_TO_EXPORT_FILE,

    FAIL_TO_IMPORT_FILE,

    IMPORT_FILE_FORMAT_ERROR,
    
    NOT_FOUND_EXTERNAL_STRAGE,

    FAIL_TO_GET_DIAL_KEY,

    FAIL_TO_GET_SERVICE_KEY,

    FAIL_TO_GET_SPECIAL_DIAL,

    FAIL_TO_PLAY_MELODY,

    FAIL_TO_PLAY_TONE,

    FAIL_TO_GET_TONE_PATTERN,

    FAIL_TO_GET_INTENT,

    LOG_SETTING_AUDIO_CONTROL_AUTHENTICATION_FAILED,

    LOG_FAIL_REGISTER_SYSTEM_QUICK_BUTTON,

    LOG_FAIL_QUICK_BUTTON_DIAL,

    LOG_FAIL_MAKE_DIAL_INFO,

    LOG_FAIL_PARSE_DIAL_INFO,
    
    LOG_PROXIMITY_THRESHOLD_MODIFIED,

    LOG_DONT_EXIST_FOLDER,

    ;

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("jp/co/renviza/kt/ui/app/message");

    private String getString() {

        // Fallback returned when the bundle has no entry for this key, so a missing key yields
        // visible text instead of an exception.
        String s = "### missing resource ###";

        try {
            s = BUNDLE.getString(this.name());
        } catch (MissingResourceException e) {
            // pass
        }

        return s;

    }

    @Override
    public String toString() {
        return getString();
    }

    /**
     * Uses the bundle text as a String.format pattern; for example, a pattern "%s not found" with
     * argument "x" gives "x not found".
     */
    public String toString(Object... arguments) {
        return String.format(getString(), arguments);
    }

}
