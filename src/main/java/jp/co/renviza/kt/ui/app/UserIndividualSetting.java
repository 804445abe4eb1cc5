/*
 * Shows the user's individual settings as an eight-row list and routes each tap either to an
 * in-place editor or to another settings screen. onDatabaseBind loads display and notification
 * data from row 1 of their tables and calls updateListItem. updateListItem turns stored codes into
 * display text and also reads the security configuration row directly. The adapter built in
 * onCreate dims and disables the line key and one-touch dial rows unless the service is in
 * KT_MODE. Character colour and WiFi warning level are edited in dialogs that write to the
 * database and rebuild the list; other rows start activities by class name, and every row except
 * import/export first requires isActivate().
 */
package jp.co.renviza.kt.ui.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.DisplayInformation;
import jp.co.renviza.kt.bean.NotificationSettingInformation;
import jp.co.renviza.kt.bean.SecurityConfiguration;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.ui.widget.DbPopupDialog;
import jp.co.renviza.kt.util.SimpleListItem2Adapter;
import jp.co.renviza.kt.util.Utils;

/**
 * ユーザー個別設定のActivity
 *
 */
public class UserIndividualSetting extends AbstractAndroidKtActivity {
    /** 設定画面に表示するタイトル */
    public static final String SETTING_DISPLAY_TITLE = "ユーザ個別設定";

    /** 表示アイテム名の定義 */
    public static final String ITEM_NAME_CHARACTER_COLOR = "文字色";
    /**
     * Row labels. updateListItem adds rows in a fixed order that the position switches in onCreate
     * rely on; the call history security row takes its label from a string resource instead of a
     * constant here.
     */
    public static final String ITEM_NAME_WALLPAPER = "壁紙";
    public static final String ITEM_NAME_LK_KEY_SETTING = "回線キー設定";
    public static final String ITEM_NAME_RINGTONE_MELODY_SETTING = "着信メロディ設定";
    public static final String ITEM_NAME_ONE_TOUCH_DIAL_SETTING = "ワンタッチダイヤル設定";
    public static final String ITEM_NAME_IMPORT_EXPORT = "インポート/エクスポート";
    public static final String ITEM_NAME_WARNING_LEVEL_OUTSIDE_WIFI = "WiFi圏外警告レベル";

    /** ユーザー個別設定の値をもつフィールド */
    int characterColor = 0;

    /** DisplayInformation テーブルデータオブジェクト */
    DisplayInformation displayInfo = null;

    /** NotificationSettingInformation テーブルデータオブジェクト */
    NotificationSettingInformation notificationSettingInformation = null;

    /** 選択肢設定値データ */
    Map<Integer, Integer> dbValueList = null;

    /** 選択肢画面表示データ */
    Map<Integer, String> dbNameList = null;

    /** DbPopupDialogダイアログビルダーインスタンス作成 */
    DbPopupDialog dbPopup = new DbPopupDialog();

    /** 表示リスト項目のデータ構造 */
    private List<Map<String, Object>> listItems = Utils.newArrayList();

    /** 表示リストアダプタ */
    private SimpleListItem2Adapter listItem2Adapter = null;

    /**
     * 表示アイテムデータの作成
     */
    private void updateListItem() {
        // Rebuilds rows 0 to 7 in the same list object the adapter wraps. The order here fixes the
        // positions used by isEnabled, getView and the click handler, so adding or moving a row
        // means updating all three. Rows 2 to 4 only lead to other screens, so their value text is
        // empty.
        listItems.clear();

        // 各表示項目名での表示アイテムデータの作成
        // 文字色
        String dispCharacterName;
        // Colour code 0 shows 白 and 1 shows 黒; any other stored code shows an empty value.
        if (displayInfo.getCharacterColor() == 0) {
            dispCharacterName = "白";
        } else if (displayInfo.getCharacterColor() == 1) {
            dispCharacterName = "黒";
        } else {
            dispCharacterName = "";
        }
        listItems.add(SimpleListItem2Adapter.newItem(ITEM_NAME_CHARACTER_COLOR,
                dispCharacterName));

        // 壁紙
        String dispWallpaper;
        if (displayInfo.isWallpaper()) {
            dispWallpaper = "壁紙あり";
        } else {
            dispWallpaper = "壁紙なし";
        }
        listItems.add(SimpleListItem2Adapter.newItem(ITEM_NAME_WALLPAPER,
                dispWallpaper));

        // 回線キーの設定
        listItems.add(SimpleListItem2Adapter.newItem(ITEM_NAME_LK_KEY_SETTING,
                ""));

        // 着信メロディの設定
        listItems.add(SimpleListItem2Adapter
                .newItem(ITEM_NAME_RINGTONE_MELODY_SETTING, ""));

        // ワンタッチダイヤルの設定
        listItems.add(SimpleListItem2Adapter.newItem(
                ITEM_NAME_ONE_TOUCH_DIAL_SETTING, ""));

        // WiFi圏外警告レベル
        String dispWarningLevelOutsideWiFi;
        // The level is set with a SeekBar whose maximum is 4, so it ranges from 0 to 4: 0 shows 弱,
        // 4 shows 強, and 1, 2 or 3 all show 中.
        int currentLevel = notificationSettingInformation
                .getWarningLevelOutsideWiFi();
        if (currentLevel == 0) {
            dispWarningLevelOutsideWiFi = "弱";
        } else if (currentLevel == 4) {
            dispWarningLevelOutsideWiFi = "強";
        } else {
            dispWarningLevelOutsideWiFi = "中";
        }
        listItems
                .add(SimpleListItem2Adapter.newItem(
                        ITEM_NAME_WARNING_LEVEL_OUTSIDE_WIFI,
                        dispWarningLevelOutsideWiFi));

        // 着信/発信履歴のセキュリティ設定
        SecurityConfiguration securityConfiguration = getDb().getDaoFactory()
                .getSecurityConfigurationDao().read(1);
        // The security row is read straight from the database on every rebuild rather than kept in
        // a field, so each rebuild shows the stored state; its label and both value texts come
        // from string resources.
        listItems.add(SimpleListItem2Adapter.newItem(
                getString(R.string.user_individual_setting_call_history_security),
                securityConfiguration.isSecureLockCallHistory() ? getString(R.string.setting_call_history_security_enable)
                        : getString(R.string.setting_call_history_security_disable)));

        // インポート/エクスポート
        listItems.add(SimpleListItem2Adapter.newItem(ITEM_NAME_IMPORT_EXPORT,
                ""));

        // The rows were changed in place, so the adapter must be told to redraw.
        listItem2Adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDatabaseBind() {
        super.onDatabaseBind();

        // 各情報をDBから読込し、そのデータから表示データを作成
        displayInfo = getDb().getDaoFactory().getDisplayInformationDao()
                .read(1);
        // Both rows must be loaded before updateListItem, which dereferences them without null
        // checks.
        notificationSettingInformation = getDb().getDaoFactory()
                .getNotificationSettingInformationDao().read(1);

        updateListItem();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.terminal_setting);

        ListView listView = (ListView) findViewById(R.id.terminal_setting_list);

        // 設定画面タイトルを変更
        TextView titleText = (TextView) findViewById(R.id.terminal_setting_title);
        titleText.setText(SETTING_DISPLAY_TITLE);

        // Subclasses the adapter so that rows 2 and 4, the line key and one-touch dial settings,
        // depend on the service mode both for tap handling and for appearance.
        listItem2Adapter = new SimpleListItem2Adapter(this, listItems) {
            @Override
            public boolean isEnabled(int position) {
                // 回線キー設定、ワンタッチダイヤル設定は、KTモードの場合にのみ操作可能
                boolean result = service.getMode().equals(AndroidKtService.Mode.KT_MODE);

                // Positions 2 and 4 keep the mode result, so they are enabled only in KT_MODE;
                // every other row uses the base adapter's answer and ignores the mode.
                switch (position) {
                case 2:
                case 4:
                    break;
                default:
                    result = super.isEnabled(position);
                    break;
                }
                return result;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ListView recycles row views through convertView, so every position sets its
                // alpha explicitly; otherwise a view dimmed to 0.4 for row 2 or 4 could be reused
                // for another row and stay faint.
                View view = super.getView(position, convertView, parent);
                boolean active = service.getMode().equals(AndroidKtService.Mode.KT_MODE);
                // Full opacity in KT_MODE, 0.4 in any other mode.
                float activeAlpha = active ? 1f : 0.4f;

                switch (position) {
                // 回線キー設定、ワンタッチダイヤル設定はKTモード以外では半透明で表示
                case 0:
                    view.setAlpha(1f);
                    break;
                case 1:
                    view.setAlpha(1f);
                    break;
                case 2:
                    view.setAlpha(activeAlpha);
                    break;
                case 3:
                    view.setAlpha(1f);
                    break;
                case 4:
                    view.setAlpha(activeAlpha);
                    break;
                case 5:
                    view.setAlpha(1f);
                    break;
                case 6:
                    view.setAlpha(1f);
                    break;
                case 7:
                    view.setAlpha(1f);
                    break;
                }
                return view;
            }
        };
        listView.setAdapter(listItem2Adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The app's own package name, paired with a class name below to build explicit
                // intents for the target screens.
                String pkgName = getPackageName();
                switch (position) {
                // リスト1項目目が選択された場合「文字色選択ダイアログ」を表示
                case 0:
                    // Rows 0 to 6 each show a short toast and do nothing else when isActivate() is
                    // false; row 7 skips this check.
                    if (!isActivate()) {
                        Toast.makeText(UserIndividualSetting.this,
                                R.string.toast_message_unable_to_change_setting_on_deactivated,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // データベースから情報を更新(最新データにする)
                    displayInfo = getDb().getDaoFactory()
                            .getDisplayInformationDao().read(1);

                    // 選択肢及び選択肢設定値の設定（後でDb更新のためdb名称を使用)
                    characterColor = displayInfo.getCharacterColor();
                    // Rebuilt on every open: choice 0 stores 0 and choice 1 stores 1, matching the
                    // codes that updateListItem shows as 白 and 黒.
                    dbValueList = new HashMap<Integer, Integer>();
                    dbValueList.put(0, 0);
                    dbValueList.put(1, 1);
                    dbNameList = new HashMap<Integer, String>();
                    dbNameList.put(0, "白");
                    dbNameList.put(1, "黒");

                    DialogInterface.OnClickListener radioListener = new DialogInterface.OnClickListener() {
                        // Runs on a radio tap. which is the index of the tapped choice and is
                        // looked up in dbValueList to get the code to store, so tapping the second
                        // choice saves 1. The code is set on the displayInfo just reread, written
                        // back, the list rebuilt and the dialog closed.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 選択された画面表示データのIDを元に、データベースの設定値IDを取得し設定更新
                            displayInfo.setCharacterColor(dbValueList
                                    .get(Integer.valueOf(which)).intValue());

                            getDb().getDaoFactory()
                                    .getDisplayInformationDao()
                                    .update(displayInfo);

                            // 変更後の値に従って表示を変更
                            updateListItem();

                            dialog.cancel();
                        }
                    };

                    // The current code and both maps go to the dialog; all saving happens in
                    // radioListener.
                    dbPopup.radioButtonDialog(UserIndividualSetting.this,
                            ITEM_NAME_CHARACTER_COLOR, characterColor,
                            dbValueList, dbNameList, radioListener);

                    break;

                // リスト2項目目（壁紙）が選択された場合「壁紙選択画面」に遷移
                case 1:
                    if (!isActivate()) {
                        Toast.makeText(UserIndividualSetting.this,
                                R.string.toast_message_unable_to_change_setting_on_deactivated,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Target screens are started by explicit package and class name strings, so
                    // renaming a target activity means changing its string here as well; only the
                    // line key screen in case 2 uses a class reference.
                    Intent intent1 = new Intent();
                    intent1.setClassName(pkgName,
                            "jp.co.renviza.kt.ui.app.WallpaperSettingActivity");
                    UserIndividualSetting.this.startActivity(intent1);
                    break;
                // リスト3項目目（回線キー設定）が選択された場合「回線キー設定画面」に遷移
                case 2:
                    if (!isActivate()) {
                        Toast.makeText(UserIndividualSetting.this,
                                R.string.toast_message_unable_to_change_setting_on_deactivated,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Intent intent2 = new Intent();
                    intent2.setClassName(pkgName,
                            LineKeySettingActivity.class.getName());
                    UserIndividualSetting.this.startActivity(intent2);
                    break;
                // リスト4項目目（着信メロディ設定）が選択された場合「着信メロディ設定画面」に遷移
                case 3:
                    if (!isActivate()) {
                        Toast.makeText(UserIndividualSetting.this,
                                R.string.toast_message_unable_to_change_setting_on_deactivated,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Intent intent3 = new Intent();
                    intent3.setClassName(pkgName,
                            "jp.co.renviza.kt.ui.app.IncomingMelodyActivity");
                    UserIndividualSetting.this.startActivity(intent3);
                    break;
                // リスト5項目目（ワンタッチダイヤル設定）が選択された場合「ワンタッチダイヤル設定画面」に遷移
                case 4:
                    if (!isActivate()) {
                        Toast.makeText(UserIndividualSetting.this,
                                R.string.toast_message_unable_to_change_setting_on_deactivated,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Intent intent4 = new Intent();
                    intent4.setClassName(pkgName,
                            "jp.co.renviza.kt.ui.app.OneTouchRegistryActivity");
                    UserIndividualSetting.this.startActivity(intent4);
                    break;

                // リスト6項目目（WiFi圏外警告レベル）が選択された場合「警告レベル設定ダイアログ」を表示
                case 5:
                    if (!isActivate()) {
                        Toast.makeText(UserIndividualSetting.this,
                                R.string.toast_message_unable_to_change_setting_on_deactivated,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // データベースから情報を更新(最新データにする)
                    notificationSettingInformation = getDb().getDaoFactory()
                            .getNotificationSettingInformationDao().read(1);

                    // final so the OK listener can read it; the maximum of 4 allows levels 0 to 4,
                    // and the bar starts at the stored level of the row just reread.
                    final SeekBar seekBar = new SeekBar(UserIndividualSetting.this);
                    seekBar.setMax(4);
                    seekBar.setProgress(notificationSettingInformation
                            .getWarningLevelOutsideWiFi());

                    new AlertDialog.Builder(UserIndividualSetting.this)
                            .setTitle(ITEM_NAME_WARNING_LEVEL_OUTSIDE_WIFI)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {

                                        // Only OK saves: the progress is stored on the reread row
                                        // and written back, and the list is rebuilt so that row 5
                                        // shows the matching 弱, 中 or 強 text.
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // 警告レベルを取得し、データベースを更新
                                            int warningLevel = seekBar
                                                    .getProgress();
                                            notificationSettingInformation
                                                    .setWarningLevelOutsideWiFi(warningLevel);

                                            getDb().getDaoFactory()
                                                    .getNotificationSettingInformationDao()
                                                    .update(notificationSettingInformation);

                                            // 変更後の値に従って表示を変更
                                            updateListItem();

                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton("キャンセル",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Cancel closes the dialog without storing the seek
                                            // bar value.
                                            dialog.dismiss();
                                        }
                                    }).setView(seekBar).show();
                    break;
                // リスト7項目目（着信/発信履歴のセキュリティ設定）が選択された場合「着信／発信履歴のセキュリティ設定画面」 に遷移
                case 6:
                    if (!isActivate()) {
                        Toast.makeText(UserIndividualSetting.this,
                                R.string.toast_message_unable_to_change_setting_on_deactivated,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Intent intent7 = new Intent();
                    intent7.setClassName(pkgName,
                            "jp.co.renviza.kt.ui.app.SettingCallHistorySecurity");
                    UserIndividualSetting.this.startActivity(intent7);
                    break;

                // リスト8項目目（インポート/エクスポート）が選択された場合「インポート/エクスポート画面」に遷移
                case 7:
                    // Import/export opens regardless of isActivate().
                    Intent intent8 = new Intent();
                    intent8.setClassName(pkgName,
                            "jp.co.renviza.kt.ui.app.ConfigImportExportActivity");
                    UserIndividualSetting.this.startActivity(intent8);
                    break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStateChange(KtStatus status) {
        // Same handling as TosSettingActivity: on OFFERING, the service's base activity intent is
        // started with FLAG_ACTIVITY_NEW_TASK, replacing its flags.
        if (Utils.isEqual(status, KtStatus.OFFERING)) {
            Intent intent = service.getBaseActivity();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

}
