package jp.co.renviza.kt;

/**
 * アプリビルド設定.<br>
 */
public final class BuildConfig {
    /** true:デバッグあり / false:デバッグなし */
    public static final boolean DEBUG = true;
}
