package jp.co.renviza.kt.bean;

import jp.co.renviza.kt.util.Utils;

/**
 * Webアドレス帳接続情報（テーブル web_address_book、1行のみ）.
 * <p>
 * The addresses are host parts only; the URLs below are plain http on the default port:
 * the address book page is "http://&lt;address&gt;/", the system data is
 * "http://&lt;LAN address&gt;/systemdata".
 */
public class WebAddressInformation {

    /** IPv4アドレスの形式 (the same as WebAddressBookSetting and TerminalConfiguration) */
    private static final String IP_ADDRESS_REGEX = "^(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])$";
    /** ユーザIDの形式 */
    private static final String USER_ID_REGEX = "^[a-zA-Z0-9]{0,8}$";
    /** パスワードの形式（空文字も可） */
    private static final String PASSWORD_REGEX = "^[a-zA-Z0-9]{8,16}$";
    /** システムデータのパス */
    private static final String SYSTEM_DATA_PATH = "systemdata";

    /** 3G接続先 */
    private String ipAddressFor3g = "";
    /** LAN接続先 */
    private String ipAddressForLan = "";
    /** ユーザID */
    private String userId = "";
    /** パスワード */
    private String password = "";

    /**
     * 設定値チェック（WebAddressBookSetting の入力規則と同じ）.
     * <p>
     * 3G: any text; LAN: IPv4; user id: up to 8 letters/digits; password: empty or 8 to 16
     * letters/digits. A null field fails, since every column is NOT NULL.
     * @param web Webアドレス帳接続情報
     * @return true：妥当
     */
    public static boolean isValidate(WebAddressInformation web) {
        return Utils.isNotNull(web.ipAddressFor3g)
                && Utils.isNotNull(web.ipAddressForLan)
                && web.ipAddressForLan.matches(IP_ADDRESS_REGEX)
                && Utils.isNotNull(web.userId)
                && web.userId.matches(USER_ID_REGEX)
                && Utils.isNotNull(web.password)
                && (web.password.length() == 0 || web.password.matches(PASSWORD_REGEX));
    }

    /**
     * LAN接続時のWebアドレス帳のURLを取得します.
     * @param web Webアドレス帳接続情報
     * @return "http://&lt;LAN address&gt;/"
     */
    public static String getLanUrl(WebAddressInformation web) {
        return "http://" + web.ipAddressForLan + "/";
    }

    /**
     * 3G接続時のWebアドレス帳のURLを取得します.
     * @param web Webアドレス帳接続情報
     * @return "http://&lt;3G address&gt;/"
     */
    public static String get3gUrl(WebAddressInformation web) {
        return "http://" + web.ipAddressFor3g + "/";
    }

    /**
     * システムデータのダウンロードURLを取得します.
     * @param web Webアドレス帳接続情報
     * @return "http://&lt;LAN address&gt;/systemdata"
     */
    public static String getLanDownloadUrl(WebAddressInformation web) {
        return getLanUrl(web) + SYSTEM_DATA_PATH;
    }

    /**
     * 3G接続先を取得します.
     * @return 3G接続先
     */
    public String getIpAddressFor3g() {
        return ipAddressFor3g;
    }

    /**
     * 3G接続先を設定します.
     * @param ipAddressFor3g 3G接続先
     */
    public void setIpAddressFor3g(String ipAddressFor3g) {
        this.ipAddressFor3g = ipAddressFor3g;
    }

    /**
     * LAN接続先を取得します.
     * @return LAN接続先
     */
    public String getIpAddressForLan() {
        return ipAddressForLan;
    }

    /**
     * LAN接続先を設定します.
     * @param ipAddressForLan LAN接続先
     */
    public void setIpAddressForLan(String ipAddressForLan) {
        this.ipAddressForLan = ipAddressForLan;
    }

    /**
     * ユーザIDを取得します.
     * @return ユーザID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * ユーザIDを設定します.
     * @param userId ユーザID
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * パスワードを取得します.
     * @return パスワード
     */
    public String getPassword() {
        return password;
    }

    /**
     * パスワードを設定します.
     * @param password パスワード
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
