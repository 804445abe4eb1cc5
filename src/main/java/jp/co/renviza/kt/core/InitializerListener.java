/*
 * Callback run at initialization; it may throw KtException, which is unchecked anyway.
 */
package jp.co.renviza.kt.core;

public interface InitializerListener {
    void onInitialize() throws KtException;
}
