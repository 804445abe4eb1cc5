/*
 * Each enum constant doubles as a key into the message resource bundle at
 * jp/co/renviza/kt/core/nx/message. toString() looks the text up by the constant's name, and
 * toString(Object...) also fills it in with String.format. A missing key yields a fixed
 * placeholder instead of an exception, so each new constant needs a matching entry in the
 * properties file. The bundle is loaded once, when the enum class initializes; if the bundle
 * itself cannot be found, getBundle throws and class initialization fails.
 */
package jp.co.renviza.kt.core.nx;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * {@link NxKt}, {@link NxAndroidKt}以下で使用する
 * メッセージ用リソースファイルのプロパティキーです。<br>
 * 必要に応じて追加してください。
 *
 */
enum Messages {

    /* 以下、ＬＣＤ表示メッセージ	*/
    LCD_PLEASE_WAIT,
    LCD_CALL_TIME_FORMAT,
    LCD_CALL_TIME_FORMAT_WITH_HOUR,
    LCD_SYSTEM_DATA_DOWNLOAD_FAILED,

    LCD_IP_ADDRESS_ERROR,

    LCD_AUTHENTICATION_FAILED_LOCAL,
    LCD_TEN_NUMBER_ERROR,
    LCD_FAILED_FIND_MAIN_EQUIPMENT,
    LCD_FAILED_INIT_RTP,
    LCD_AUTHENTICATION_FAILED,
    LCD_TEN_NUMBER_BUSY,
    LCD_CONGESTION,
    LCD_INVALID_TEN_NUMBER,
    LCD_AUTO_RECOGNITION_FAILED,
    LCD_INVALID_DEVICE_TYPE,
    LCD_UNCONTAINABLE,

    /* 以下、連携固有のＬＣＤ表示メッセージ	*/
    LCD_DATA_SYNC_FAILED,
    /**
     * These texts are for cooperation-mode states, such as a missing, mismatched or deactivated
     * cooperated terminal.
     */
    LCD_COOPERATED_KT_NONE,
    LCD_COOPERATED_KT_TYPE_UNMATCH,
    LCD_COOPERATED_KT_DEACTIVATED,
    LCD_KT_DISABLE,
    LCD_KT_TEN_NOT_SET,

    LCD_OTHER_ERROR,

    /* KT以外のエラー用汎用メッセージ*/
    INTERRUPTED_DURING_EXECUTION,

    /* 不正なワンタッチイベント*/
    INVALID_ONETOUCH_EVENT,

    /* このKTでサポートされていない機能を呼び出した場合に通知*/
    UNSUPPORTED_INSTRUCTION,

    /* システムデータのダウンロードができなかったことを通知*/
    SYSTEM_DATA_LOAD_FAILED,

    /* 連携KTが非活性になった時の通知*/
    COOPERATED_KT_DEACTIVATED,

    /* 以下、ログ出力用	*/

    /* システムデータのダウンロードに失敗したが、処理を継続するログ出力	*/
    LOG_SYSTEM_DATA_LOAD_FAILED_BUT_PROCESS_CONTINUE,

    /* ECS受信ログ出力	*/
    LOG_HANDLE_ECS,

    /* キープアライブ処理を呼び出したログ出力	*/
    LOG_HANDLE_KEEP_ALIVE,

    /* キープアライブ処理が無効のときのログ出力	*/
    LOG_IGNORE_KEEP_ALIVE,

    /* 非活性時にキープアライブ処理が無視された場合のログ出力	*/
    LOG_NOT_HANDLE_KEEP_ALIVE,

    /* イニシャライズ開始ログ出力	*/
    LOG_BEGIN_INITIALIZE,

    /* イニシャライズ完了ログ出力	*/
    LOG_END_INITIALIZE,

    /* キープアライブ時間が過ぎたためイニシャライズ処理を行うログ出力	*/
    LOG_KEEP_ALIVE_TIMEOUT,

    /* キープアライブ時間が無効になった場合のログ出力	*/
    LOG_KEEP_ALIVE_INVALIDATE,

    /* Clickログ*/
    LOG_CLICK_KEY,

    /* Exceptionのサイレントキャッチ	*/
    LOG_THROWN_EXCEPTION,

    /* バージョンフォーマットエラー	*/
    LOG_ILLEGAL_VERSION,

    /* 該当なしのスコープIDを受信した場合のログ出力	*/
    LOG_ECS_UNRESOLVE_SCOPE_ID,

    /* 長押しログ	*/
    LOG_LONG_CLICK_KEY,

    /* オンフックログ	*/
    LOG_ON_HOOK,

    /* オフフックログ	*/
    LOG_OFF_HOOK,

    /* 発信ログ	*/
    LOG_SEND_ORG,

    /* TENの不一致が発生した場合	*/
    LOG_TEN_MISMATCH,

    /* 思わぬクリック失敗の場合	*/
    LOG_CLICK_FAILED,

    /* KT画面の押下位置にキーが見つからない場合のログ出力*/
    LOG_NOT_FOUND_CAPTURED_KEY,

    /* KT画面の押下位置にキーが見つからない場合のログ出力*/
    LOG_NOT_FOUND_CAPTURED_KEY_INFORMATION,

    /* キーの初期化が失敗した場合のログ出力*/
    LOG_FAILED_KEY_INITIALIZATION,

    /* 操作を無視した場合	*/
    LOG_IGNORE_OPERATION,

    /* コール履歴を破棄した場合	*/
    LOG_DROP_CALL_HISTORY,

    /* イベントタスクが実行された時のログ出力	*/
    LOG_RUN_EVENT_TASK,

    LOG_IGNORE_TONE;


    /** メッセージ用リソースバンドル 	*/
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
            "jp/co/renviza/kt/core/nx/message");

    /**
     * メッセージを取得します。
     * @return メッセージ
     */
    private String getString() {
        // This placeholder is what callers get whenever the key is absent from the bundle.
        String s = "### missing resource ###";
        try {
            // The key is looked up with name() and not toString(), because toString is overridden
            // to call this method and would recurse.
            s = BUNDLE.getString(name());
        } catch (MissingResourceException e) {
        }
        return s;
    }

    /* (非 Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        return getString();
    }

    /**
     * フォーマットを適用して文字列を取得します。
     * @param arguments フォーマット引数
     * @return フォーマットを適用したメッセージ
     */
    public String toString(Object... arguments) {
        // The placeholder has no format specifiers, so arguments are ignored for missing keys. If
        // a bundle text needs more arguments than are given, String.format throws.
        return String.format(getString(), arguments);
    }

}
