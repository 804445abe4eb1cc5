package jp.co.renviza.kt.common;

/**
 * キーの種別を持たせるためのインターフェースです。
 */
public interface KeyType {
}
