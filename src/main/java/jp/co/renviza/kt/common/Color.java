/*
 * Marker interface with no members; BasicColor implements it for LED colors.
 */
package jp.co.renviza.kt.common;

public interface Color
{
}
