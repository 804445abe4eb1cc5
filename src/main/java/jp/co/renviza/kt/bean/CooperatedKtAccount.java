package jp.co.renviza.kt.bean;

import jp.co.renviza.kt.util.Utils;

/**
 * 連携先KTのアカウント（テーブル cooperated_kt_account、主キーは内線番号）.
 */
public class CooperatedKtAccount {

    /**
     * 内線番号の形式: 1 to 8 characters of [0-9*#], all that LinkageRequest can BCD-pack.
     */
    private static final String EXTENSION_NO_REGEX = "^[0-9*#]{1,8}$";

    /** 内線番号 */
    private String extensionNo = "";
    /** パスワード */
    private String password = "";
    /** 登録日時 ("yyyy/MM/dd HH:mm:ss") */
    private String timeStamp = "";

    /**
     * 入力値をチェックします.
     * <p>
     * The extension number is the table key and the whole content of LinkageRequest, so an empty
     * one is refused. The password is checked only by the system data server; any text, empty
     * included, passes here.
     * @param account アカウント
     * @throws IllegalArgumentException 内線番号が 1～8 桁の [0-9*#] でない場合
     */
    public static void check(CooperatedKtAccount account) {
        if (Utils.isNull(account.extensionNo) || !account.extensionNo.matches(EXTENSION_NO_REGEX)) {
            throw new IllegalArgumentException("extension number");
        }
    }

    /**
     * 内線番号を取得します.
     * @return 内線番号
     */
    public String getExtensionNo() {
        return extensionNo;
    }

    /**
     * 内線番号を設定します.
     * @param extensionNo 内線番号
     */
    public void setExtensionNo(String extensionNo) {
        this.extensionNo = extensionNo;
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

    /**
     * 登録日時を取得します.
     * @return 登録日時
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * 登録日時を設定します.
     * @param timeStamp 登録日時
     */
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
