/*
 * A KtFactory whose getKt narrows its return type to AndroidKt.
 */
package jp.co.renviza.kt.core;

public interface AndroidKtFactory extends KtFactory {

    @Override
    AndroidKt getKt();
}
