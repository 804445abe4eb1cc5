package jp.co.renviza.kt.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Log texts are read from the bundle jp/co/renviza/kt/ui/message, keyed by constant name. A missing
 * key yields placeholder text instead of throwing.
 */
enum Messages {
    FAIL_TO_GET_SPECIAL_DIAL, GUARD_INTERNAL_OUTGOING_IN_EXTERNAL_DT;
    private static final ResourceBundle BUNDLE = ResourceBundle
            .getBundle("jp/co/renviza/kt/ui/message");

    private String getString() {
        String s = "### missing resource ###";
        try {
            s = BUNDLE.getString(name());
        } catch (MissingResourceException e) {
        }
        return s;
    }

    @Override
    public String toString() {
        return getString();
    }

    /**
     * The bundle text is a String.format template, so placeholders are %s style.
     */
    public String toString(Object... arguments) {
        return String.format(getString(), arguments);
    }
}
