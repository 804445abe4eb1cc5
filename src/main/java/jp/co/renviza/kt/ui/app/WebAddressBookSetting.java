/*
 * Edits the web address book connection settings kept in the record read with key 1: a 3G address,
 * a LAN address, a user ID and a password. onCreate loads the item labels from resources and binds
 * listItems to a two-line adapter, and onDatabaseBind reads the record and fills the list. Tapping
 * a row rereads the record and opens an input dialog prefilled with the stored value. The dialog's
 * callback validates the text, writes the whole record back and refreshes the list. The record
 * object webAddresInfo is shared by the list and the four callbacks.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.WebAddressInformation;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.ui.widget.DbPopupDialog;
import jp.co.renviza.kt.ui.widget.GetInputData;
import jp.co.renviza.kt.util.SimpleListItem2Adapter;
import jp.co.renviza.kt.util.Utils;

/** Web電話帳
 *
 */
public class WebAddressBookSetting extends AbstractAndroidKtActivity {

    /** 設定画面のタイトル表示 */
    public static String SETTING_DISPLAY_TITLE;
    /**
     * 設定画面アイテム名 WEBアドレス帳接続(3G)
     */
    public static String ITEM_NAME_WEB_ADDRESS_BOOK_CONNECT_3G;
    /** WEBアドレス帳接続(LAN) */
    public static String ITEM_NAME_WEB_ADDRESS_BOOK_CONNECT_LAN;

    /** WEBアドレス帳接続アカウント */
    public static String ITEM_NAME_WEB_ADDRESS_BOOK_CONNECT_ACCOUNT;
    /** WEBアドレス帳接続パスワード */
    public static String ITEM_NAME_WEB_ADDRESS_BOOK_CONNECT_PASSWORD;
    /** WEB電話帳(3G)の入力データ */
    private String urlFor3g = "";
    /** WEB電話帳(LAN)の入力データ */
    private String urlForLan = "";
    /** Web電話帳のユーザID */
    private String userId = "";
    /** Web電話帳のパスワード */
    private String password = "";

    /** WEB電話帳情報 */
    private WebAddressInformation webAddresInfo = null;

    /** DBポップアップダイアログ */
    private DbPopupDialog dbPopup = new DbPopupDialog();

    /** リスト表示データ */
    private List<Map<String, Object>> listItems = Utils.newArrayList();

    /** 2行表示リストアダプタ */
    private SimpleListItem2Adapter listItem2Adapter = null;

    /** リスト更新処理 */
    private void updateListItem() {

        // Rebuilds all four rows from webAddresInfo in a fixed order that matches the positions
        // handled in onItemClick. Both listItem2Adapter and webAddresInfo must already be non-null
        // when this runs.
        listItems.clear();// 画面表示の初期化
        listItems.add(SimpleListItem2Adapter.newItem(
                ITEM_NAME_WEB_ADDRESS_BOOK_CONNECT_3G, webAddresInfo
                        .getIpAddressFor3g()));
        listItems.add(SimpleListItem2Adapter.newItem(
                ITEM_NAME_WEB_ADDRESS_BOOK_CONNECT_LAN, webAddresInfo
                        .getIpAddressForLan()));
        listItems.add(SimpleListItem2Adapter.newItem(
                ITEM_NAME_WEB_ADDRESS_BOOK_CONNECT_ACCOUNT, webAddresInfo
                        .getUserId()));

        // The password is never shown: any non-empty value appears as eight asterisks, and an
        // empty or null one as an empty string.
        listItems
                .add(SimpleListItem2Adapter
                        .newItem(
                                ITEM_NAME_WEB_ADDRESS_BOOK_CONNECT_PASSWORD,
                                Utils.isNullOrEmpty(webAddresInfo.getPassword()) ? ""
                                        : "********"));

        // listItems is changed in place, so without this notify the ListView keeps drawing the old
        // rows.
        listItem2Adapter.notifyDataSetChanged();

    }

    /**
     * データベースの値を起動時に設定します
     */
    protected void onDatabaseBind() {
        super.onDatabaseBind();

        // データベースから値取得
        webAddresInfo = getDb().getDaoFactory()
                .getWebAddressInformationDao().read(1);

        // The list stays empty until this first fill after the record is read.
        updateListItem();
    }

    /**
     * 開始処理
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウト設定
        setContentView(R.layout.terminal_setting);

        // タイトル表示設定
        TextView displayTitle = (TextView) findViewById(R.id.terminal_setting_title);

        // These static labels are null until this runs and are reassigned on every onCreate.
        // updateListItem and the dialogs read them, so they must be loaded before either is used.
        SETTING_DISPLAY_TITLE = getResources()
                .getString(R.string.web_address_book_access_point_title);
        ITEM_NAME_WEB_ADDRESS_BOOK_CONNECT_3G = getResources()
                .getString(R.string.web_address_book_access_point_3g);
        ITEM_NAME_WEB_ADDRESS_BOOK_CONNECT_LAN = getResources()
                .getString(R.string.web_address_book_access_point_lan);
        ITEM_NAME_WEB_ADDRESS_BOOK_CONNECT_ACCOUNT = getResources()
                .getString(R.string.web_address_book_access_point_account);
        ITEM_NAME_WEB_ADDRESS_BOOK_CONNECT_PASSWORD = getResources()
                .getString(R.string.web_address_book_access_point_password);

        displayTitle.setText(SETTING_DISPLAY_TITLE);

        // リストビュー取得
        ListView listView = (ListView) findViewById(R.id.terminal_setting_list);

        // 2行表示用のリストアダプターを作成
        listItem2Adapter = new SimpleListItem2Adapter(this, listItems);

        // リストアダプタをセット
        listView.setAdapter(listItem2Adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions match the row order built in updateListItem: 0 is 3G, 1 is LAN, 2 is
                // the account and 3 is the password.
                switch (position) {
                case 0: {
                    // データベースからWEB電話帳情報を取得
                    webAddresInfo = getDb().getDaoFactory()
                            .getWebAddressInformationDao().read(1);
                    // DBから読み込んだデータを入力データに設定
                    urlFor3g = webAddresInfo.getIpAddressFor3g();
                    // エラーチェック後の処理
                    GetInputData getInputData3g = new GetInputData() {

                        // The 3G address is stored without any format check; every text is
                        // accepted, and the method returns true.
                        @Override
                        public boolean getInputDataErrorCheck(String inputData) {
                            webAddresInfo.setIpAddressFor3g(inputData);
                            getDb().getDaoFactory()
                                    .getWebAddressInformationDao().update(
                                            webAddresInfo);
                            // 更新データをリストへ保存
                            updateListItem();

                            return true;
                        }
                    };
                    // 3G接続先の入力ダイアログ
                    dbPopup.textInputDialog(
                            WebAddressBookSetting.this,
                            ITEM_NAME_WEB_ADDRESS_BOOK_CONNECT_3G, urlFor3g, 1,
                            getInputData3g);

                    break;
                }
                case 1: {

                    // データベースからWEB電話帳情報を取得
                    webAddresInfo = getDb().getDaoFactory()
                            .getWebAddressInformationDao().read(1);
                    // DBから読み込んだデータを入力データに設定
                    urlForLan = webAddresInfo.getIpAddressForLan();
                    // エラーチェック後の処理
                    GetInputData getInputDataLan = new GetInputData() {

                        @Override
                        public boolean getInputDataErrorCheck(String inputData) {
                            // IPv4アドレス形式のチェック
                            if (!inputData
                                    .matches("^(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])$")) {
                                dbPopup.errorPopupDialog(
                                        WebAddressBookSetting.this,
                                        R.string.text_input_error_format);
                                // On rejection nothing is written, and the stored LAN address
                                // keeps its old value.
                                return false;
                            } else {
                                webAddresInfo.setIpAddressForLan(inputData);
                                // The whole webAddresInfo object read at click time is written
                                // back, so the other three fields are saved as they were then.
                                getDb().getDaoFactory()
                                        .getWebAddressInformationDao().update(
                                                webAddresInfo);
                                // 更新データをリストへ保存
                                updateListItem();

                                return true;
                            }
                        }
                    };
                    // LAN接続先の入力ダイアログ
                    dbPopup.textInputDialog(
                            WebAddressBookSetting.this,
                            ITEM_NAME_WEB_ADDRESS_BOOK_CONNECT_LAN,
                            urlForLan, 1, getInputDataLan);

                    break;
                }
                case 2: {
                    // データベースからWEB電話帳情報を取得
                    webAddresInfo = getDb().getDaoFactory()
                            .getWebAddressInformationDao().read(1);
                    // DBから読み込んだデータを入力データに設定
                    userId = webAddresInfo.getUserId();
                    // エラーチェック後の処理
                    GetInputData getInputDataUserId = new GetInputData() {

                        @Override
                        public boolean getInputDataErrorCheck(String inputData) {
                            // Accepts 0 to 8 ASCII letters or digits, so an empty ID is allowed.
                            // For example, "user01" passes, while "user_01" and the nine-character
                            // "abcdefghi" fail.
                            if (!inputData.matches("^[a-zA-Z0-9]{0,8}$")) {
                                dbPopup.errorPopupDialog(
                                        WebAddressBookSetting.this,
                                        R.string.text_input_error_format);
                                return false;
                            } else {
                                webAddresInfo.setUserId(inputData);
                                getDb().getDaoFactory()
                                        .getWebAddressInformationDao().update(
                                                webAddresInfo);
                                // 更新データをリストへ保存
                                updateListItem();

                                return true;
                            }
                        }
                    };
                    // アカウントの入力ダイアログ
                    dbPopup.textInputDialog(
                            WebAddressBookSetting.this,
                            ITEM_NAME_WEB_ADDRESS_BOOK_CONNECT_ACCOUNT, userId,
                            1, getInputDataUserId);

                    break;
                }
                // This row uses passwordInputDialog and is prefilled with the stored plain value,
                // whereas the list itself only shows it masked.
                case 3: {
                    // データベースからWEB電話帳情報を取得
                    webAddresInfo = getDb().getDaoFactory()
                            .getWebAddressInformationDao().read(1);
                    // DBから読み込んだデータを入力データに設定
                    password = webAddresInfo.getPassword();
                    // エラーチェック後の処理
                    GetInputData getInputDataUserPass = new GetInputData() {

                        // Accepts an empty string or 8 to 16 letters or digits. For example, "abc"
                        // fails because its length of 3 is below 8 and non-zero, while "" and
                        // "abcd1234" pass.
                        @Override
                        public boolean getInputDataErrorCheck(String inputData) {
                            // 空文字は許可する
                            if (!inputData.matches("^[a-zA-Z0-9]{8,16}$")
                                    && inputData.length() != 0) {
                                dbPopup.errorPopupDialog(
                                        WebAddressBookSetting.this,
                                        R.string.text_input_error_format);
                                // On rejection the stored password is left unchanged and the list
                                // is not refreshed.
                                return false;
                            } else {
                                webAddresInfo.setPassword(inputData);
                                getDb().getDaoFactory()
                                        .getWebAddressInformationDao().update(
                                                webAddresInfo);
                                // 更新データをリストへ保存
                                updateListItem();

                                return true;
                            }
                        }
                    };
                    // パスワードの入力ダイアログ
                    dbPopup.passwordInputDialog(
                            WebAddressBookSetting.this,
                            ITEM_NAME_WEB_ADDRESS_BOOK_CONNECT_PASSWORD,
                            password, 1, getInputDataUserPass);

                    break;
                }
                default: {
                    /* Do nothing */
                    break;
                }
                }

            }
        });
    }

    /**
     * 再開処理
     */
    protected void onResume() {
        super.onResume();
    }

    /**
     * 休止処理
     */
    protected void onPause() {
        super.onPause();
    }

    /**
     * 状態変化イベントの受信
     *
     * @param status
     *            サービス単位化の状態
     */
    @Override
    public void onStateChange(KtStatus status) {
        // Other statuses are ignored. For OFFERING, the intent returned by the service is started
        // with FLAG_ACTIVITY_NEW_TASK, and setFlags overwrites any flags it already had.
        if (Utils.isEqual(status, KtStatus.OFFERING)) {
            // 状態が OFFERING の時、ログイン画面を表示する。
            Intent starter = service.getBaseActivity().setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(starter);
        }
    }
}
