/*
 * Read-only view of one key: its type, color, pattern and state flags for idle, incoming and the
 * hold variants.
 */
package jp.co.renviza.kt.core;

import jp.co.renviza.kt.common.Color;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.common.Pattern;

public interface Key {
    KeyType getType();

    Color getColor();

    Pattern getPattern();

    boolean isIdle();

    boolean isIncoming();

    boolean isOtherHold();

    boolean isHold();

    boolean isIHold();
}
