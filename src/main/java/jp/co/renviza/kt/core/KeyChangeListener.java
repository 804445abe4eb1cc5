/*
 * Single-method callback receiving the Key whose state changed.
 */
package jp.co.renviza.kt.core;

public interface KeyChangeListener {
    void onKeyChange(Key key);
}
