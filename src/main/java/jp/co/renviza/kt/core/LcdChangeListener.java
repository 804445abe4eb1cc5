/*
 * Receives display lines as attributed strings through onLcdChange.
 */
package jp.co.renviza.kt.core;

import java.text.AttributedString;
import java.util.List;

public interface LcdChangeListener {
    void onLcdChange(List<AttributedString> lines);
}
