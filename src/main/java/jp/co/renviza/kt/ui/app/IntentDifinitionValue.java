/*
 * Declares an empty public class with no fields or methods.
 */
package jp.co.renviza.kt.ui.app;

public class IntentDifinitionValue {

}
