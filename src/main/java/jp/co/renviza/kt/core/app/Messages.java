/*
 * Looks up message text by constant name in this package's "message" resource bundle. With
 * arguments given, the text is formatted through String.format.
 */
package jp.co.renviza.kt.core.app;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

enum Messages {
    LOG_APP_CONFIG, 
    LOG_AUDIO_CONFIG, 
    
    WIFI_NOT_CONNECTED,
    
    LOG_CREATE_SERVICE,
    LOG_DESTROY_SERVICE,
    LOG_KT_START,
    LOG_KT_STOP,
    LOG_WIFI_CONNECTED,
    LOG_WIFI_NOT_CONNECTED,
    LOG_FAIL_TO_PLAY_WIFI_ALARM, 
    
    LOG_BEGIN_RESTART,
    LOG_INTERRUPTED_RESTART,
    LOG_END_RESTART,
    
    LOG_FAIL_TO_READ_DB,
    
    LOG_AUTO_ONHOOK_INFO,
    LOG_AUTO_ONHOOK_REGISTER_TIMER,
    LOG_AUTO_ONHOOK_UNREGISTER_TIMER,
    LOG_AUTO_ONHOOK_RUN,
    ;
    
    /**
     * Loaded once at class initialisation; if the bundle cannot be found, getBundle throws and
     * initialisation of the enum fails.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("jp/co/renviza/kt/core/app/message");
    
    private String getString() {
        // Returned when a key is absent, so callers receive visible text instead of a
        // MissingResourceException.
        String str = "### missing resource ###";
        
        try {
            str = BUNDLE.getString(name());
        } catch (MissingResourceException ignore) {
        }
        
        return str;
    }
    
    @Override
    public String toString() {
        return getString();
    }
    
    /**
     * A missing key yields the placeholder, which has no format specifiers, so the arguments are
     * then ignored.
     */
    public String toString(Object... args) {
        return String.format(getString(), args);
    }
}
