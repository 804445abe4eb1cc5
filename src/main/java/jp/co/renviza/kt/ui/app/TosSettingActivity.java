/*
 * Shows a one-row settings list holding the RTP/RTCP TOS value stored in row 1 of the terminal
 * configuration table, and lets the user edit that value through a text input dialog. onCreate
 * builds the list view and its adapter over listItems. onDatabaseBind later loads the row and
 * fills the list through updateListItem. Tapping the row rereads the row and opens the dialog,
 * whose check callback validates the text, writes an accepted value back through the DAO and
 * refreshes the list. When the status becomes OFFERING, the base activity is started in a new
 * task.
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
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.ui.widget.DbPopupDialog;
import jp.co.renviza.kt.ui.widget.GetInputData;
import jp.co.renviza.kt.util.SimpleListItem2Adapter;
import jp.co.renviza.kt.util.Utils;

/**
 * Tos設定のActivity
 *
 */
public class TosSettingActivity extends AbstractAndroidKtActivity {

    /** 設定画面に表示するタイトル */
    public static final String SETTING_DISPLAY_TITLE = "TOS設定";

    /** 表示アイテム名の定義 */
    public static final String ITEM_NAME_RTP_RTCP_TOS = "RTP/RTCP TOS";

    /** Tos設定の値をもつフィールド */
    int rtpRtcpTos = 0;

    /** TerminalConfiguration テーブルデータオブジェクト */
    TerminalConfiguration terminalConf = null;

    /** 選択肢設定値データ */
    Map<Integer, Boolean> dbValueBooleanList = null;

    /** 設定値画面表示データ */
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
        // Clears and refills the same list object that onCreate handed to the adapter, so the
        // adapter only shows the new row after the notify call below; terminalConf must already be
        // loaded or the getter call throws.
        listItems.clear();

        // 各表示項目名での表示アイテムデータの作成
        listItems.add(SimpleListItem2Adapter.newItem(ITEM_NAME_RTP_RTCP_TOS,
                terminalConf.getRtpRtcpTos()));

        listItem2Adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDatabaseBind() {
        super.onDatabaseBind();

        // 各情報をDBから読込し、そのデータから表示データを作成
        terminalConf = getDb().getDaoFactory().getTerminalConfigurationDao()
                .read(1);

        // updateListItem also needs listItem2Adapter, which onCreate creates, besides the row just
        // read here.
        updateListItem();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.terminal_setting);

        // 設定画面タイトルを変更
        TextView titleText = (TextView) findViewById(R.id.terminal_setting_title);
        titleText.setText(SETTING_DISPLAY_TITLE);

        ListView listView = (ListView) findViewById(R.id.terminal_setting_list);

        listItem2Adapter = new SimpleListItem2Adapter(this, listItems);

        listView.setAdapter(listItem2Adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only position 0 is handled, matching the single row that updateListItem builds.
                switch (position) {
                // リスト1項目目が選択された場合「RTP/RTCP TOS」入力ダイアログを表示
                case 0:
                    // データベースから情報を更新(最新データにする)
                    terminalConf = getDb().getDaoFactory()
                            .getTerminalConfigurationDao().read(1);

                    // 現在の設定値を取得
                    rtpRtcpTos = terminalConf.getRtpRtcpTos();

                    // 入力項目の入力制限チェック
                    GetInputData getInputRtpTos = new GetInputData() {
                        @Override
                        public boolean getInputDataErrorCheck(String InputData) {
                            // errorFlag starts false and becomes true only after a value is saved,
                            // so the callback returns true for accepted input and false for
                            // anything rejected.
                            boolean errorFlag = false;
                            int dbRegNum = 0;
                            try {
                                // Non-numeric text, an empty or null string, and numbers beyond
                                // the int range all throw NumberFormatException here and get the
                                // same range error popup as an out-of-range number.
                                dbRegNum = Integer.valueOf(InputData);
                            } catch (NumberFormatException nfe) {
                                // 数値以外の入力があった場合の警告ダイアログ表示
                                dbPopup.errorPopupDialog(
                                        TosSettingActivity.this,
                                        R.string.text_input_error_range);
                                return errorFlag;
                            }

                            // Accepts 0 to 255, the values one byte can hold: "46" is saved and
                            // the method returns true, while "-1" or "256" parse but fall to the
                            // error branch and return false.
                            if ((dbRegNum >= 0) && (dbRegNum <= 255)) {
                                // 各値をDbに登録
                                terminalConf.setRtpRtcpTos(dbRegNum);

                                // terminalConf is the copy reread when the row was tapped, so this
                                // update writes that fresh row back with only the TOS value
                                // changed.
                                getDb().getDaoFactory()
                                        .getTerminalConfigurationDao()
                                        .update(terminalConf);

                                // 変更後の値に従って表示を変更
                                updateListItem();

                                errorFlag = true;
                            } else {
                                // 0～255以外の入力があった場合の警告ダイアログの表示
                                dbPopup.errorPopupDialog(
                                        TosSettingActivity.this,
                                        R.string.text_input_error_range);
                                return errorFlag;
                            }
                            return errorFlag;
                        }
                    };

                    // テキスト入力ダイアログの生成
                    dbPopup.textInputDialog(TosSettingActivity.this,
                            ITEM_NAME_RTP_RTCP_TOS, rtpRtcpTos, 2,
                            getInputRtpTos);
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
        // On OFFERING, the base activity intent from the service is started with
        // FLAG_ACTIVITY_NEW_TASK, and setFlags replaces any flags the intent already carried.
        if (Utils.isEqual(status, KtStatus.OFFERING)) {
            Intent intent = service.getBaseActivity();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

}
