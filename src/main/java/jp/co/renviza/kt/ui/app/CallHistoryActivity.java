/*
 * Shows the stored incoming and outgoing call histories as two action-bar tabs, and lets the user
 * dial, save, delete or register an entry as a quick button. Once the database is bound,
 * onDatabaseBind reads the text colour and both history lists and passes them to tabCreate.
 * tabCreate builds a tab listener that inflates either an empty-state layout or an
 * ExpandableListView with a CallHistoryViewAdapter, and setCommonClickListener wires that
 * adapter's taps to dialling or to the function dialog. The isKtActivated field is flipped by
 * onActivated and onDeactivated, which rebuild the tabs through updateView. doOutgoing picks
 * between direct KT dialling and KtCooperationProcessor according to the service mode.
 */
package jp.co.renviza.kt.ui.app;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridLayout;
import android.widget.Toast;

import java.util.EnumSet;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.bean.CooperationCallHistory;
import jp.co.renviza.kt.bean.QuickButton;
import jp.co.renviza.kt.command.alpha.OrgInstrcution;
import jp.co.renviza.kt.common.QuickButtonType;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.OutgoingRegulationException;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.ui.widget.CallHistoryViewAdapter;
import jp.co.renviza.kt.ui.widget.CallHistryFunctionSelectDialog;
import jp.co.renviza.kt.ui.widget.PrefixAddedDialog;
import jp.co.renviza.kt.util.Utils;

/**
 * 発着信履歴を表示する画面
 *
 */
public class CallHistoryActivity extends AbstractAndroidKtActivity {

    /** 着信履歴 */
    public static final int HISTORY_TYPE_INCOMING = 0;
    /** 発信履歴 */
    public static final int HISTORY_TYPE_OUTGOING = 1;

    /** 履歴消去ボタン押下時の処理ID(リクエストコード) */
    public static final int INTENT_REQUEST_CODE_DELETE = 1;
    /** INTENT利用時のリクエストパラメータ:履歴種別(0:着信 1:発信)のキー */
    public static final String INTENT_REQUEST_DATA_KEY_HISTORY_TYPE = "HISTORY_TYPE";
    /** INTENT利用時のレスポンスパラメータ:発信のためのダイアル番号のキー */
    public static final String INTENT_RESPONSE_RESULT_DATA_KEY_DIAL = "DIAL";

    /**
     * Set true by onActivated and false by onDeactivated; the call button reads it at click time,
     * while tabCreate and the function dialog get the value passed in when the tabs were last
     * built.
     */
    private boolean isKtActivated;
    /**
     * Reassigned each time a non-empty tab is selected, so it points at the list inflated by the
     * most recent tab selection.
     */
    private ExpandableListView expandableListView;

    /** コンストラクタ<br> */
    public CallHistoryActivity() {
        // Starts inactive with no list; the real values arrive through onActivated and tab
        // selection.
        this.isKtActivated = false;
        this.expandableListView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs once the database is available, because the text colour and both history lists come
     * from DAOs reached through getDb().
     */
    @Override
    protected void onDatabaseBind() {
        super.onDatabaseBind();
        // Forces onCreateOptionsMenu to run again, so the quick-button menu item is re-checked
        // against the current service mode.
        this.invalidateOptionsMenu();
        // 選択されている文字色取得
        int textColor = this.getDb().getDaoFactory().getDisplayInformationDao().read(1).getCharacterColor();

        // Both lists are loaded here and captured by the tab listeners, while the empty/non-empty
        // choice is made later from a fresh count at tab selection.
        this.tabCreate(this.getDb().getDaoFactory().getCallHistoryDao().findIncomingHistory(), this.getDb()
                .getDaoFactory().getCallHistoryDao().findOutgoingHistory(), this.isKtActivated, textColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面レイアウトを「call_history」に設定
        this.setContentView(R.layout.call_history);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The quick-button item is shown only when service is not null and its mode is
        // COOPERATION_MODE; in every other case it is hidden.
        this.getMenuInflater().inflate(R.menu.call_history_menu, menu);
        // クイックボタンに登録メニューの表示設定
        menu.findItem(R.id.menu_call_history_register_quick_button).setVisible(
                (Utils.isNotNull(service) && EnumSet.of(AndroidKtService.Mode.COOPERATION_MODE).contains(service.getMode())));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The dialog is opened and super is still called, so the return value comes from the base
        // class even for this item.
        if (item.getItemId() == R.id.menu_call_history_register_quick_button) {
            // クイック発信登録メニュー選択時の処理
            this.showQuickButtonRegisterDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * クイックボタンの登録ダイアログを表示します。
     */
    protected void showQuickButtonRegisterDialog() {
        // Two-step dialog: the first list picks a history type and sort order, and the second
        // picks a row span before the button is registered.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.register_quick_button);

        // The order of these four labels must match the switch cases below; for example, index 2
        // is incoming history by date.
        final String[] II_ITEMS = {
                this.getString(R.string.quick_button_outgoing_history_date),
                this.getString(R.string.quick_button_outgoing_history_freq),
                this.getString(R.string.quick_button_incoming_history_date),
                this.getString(R.string.quick_button_incoming_history_freq),
        };
        builder.setItems(II_ITEMS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final QuickButtonType type;
                switch (which) {
                case 0: // 発信履歴(日付順):
                    type = QuickButtonType.OUTGOING_HISTORY_BY_DATE;
                    break;
                case 1: // 発信履歴(頻度順):
                    type = QuickButtonType.OUTGOING_HISTORY_BY_FREQUENCY;
                    break;
                case 2: // 着信履歴(日付順):
                    type = QuickButtonType.INCOMING_HISTORY_BY_DATE;
                    break;
                case 3: // 着信履歴(頻度順):
                    type = QuickButtonType.INCOMING_HISTORY_BY_FREQUENCY;
                    break;
                // Only indexes 0 to 3 exist, so any other index leaves without registering.
                default:
                    return;
                }
                final QuickButtonType buttonType = type;

                // 行数の選択肢を表示
                new AlertDialog.Builder(CallHistoryActivity.this)
                .setTitle(R.string.quick_button_select_rowspan)
                .setItems(new String[] {"1", "2", "3"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen index is zero based, so picking "2" (which = 1) gives a row
                        // span of 2.
                        int rowSpan = which + 1;
                        // The button is prepared at column 0, row 0, spanning one column, with
                        // empty dials and name; KtCooperationProcessor.register decides where it
                        // goes.
                        QuickButton btn = new QuickButton();
                        btn.setColumn(0);
                        btn.setColumnSpan(1);
                        btn.setRow(0);
                        btn.setRowSpan(rowSpan);
                        btn.setType(buttonType);
                        btn.setDials("");
                        btn.setFace(0);
                        btn.setName("");
                        KtCooperationProcessor processor = new KtCooperationProcessor(service);
                        // A null result means the button could not be placed, and the user is told
                        // that there is not enough space.
                        if (processor.register(btn) == null) {
                            Toast.makeText(CallHistoryActivity.this,
                                    R.string.quick_button_register_error_enough_space,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
            }
        });
        builder.show();
    }

    /**
     * 履歴をお気に入りとしてクイックボタンに登録する確認ダイアログを表示します。
     * @param history 選択した履歴
     */
    protected void showFavoriteQuickButtonRegisterDialog(final CallHistory history) {
        // Asks for confirmation before registering the given history as a favourite quick button.
        new AlertDialog.Builder(this)
        .setTitle(R.string.quick_button_register_favorite)
        .setMessage(R.string.quick_button_register_favorite_by_history_message)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KtCooperationProcessor processor = new KtCooperationProcessor(service);
                // Only data type, dial and name are copied into a new CooperationCallHistory, and
                // that copy is what registerByHistory receives.
                CallHistory registerHistory = new CooperationCallHistory();
                registerHistory.setDataType(history.getDataType());
                registerHistory.setDial(history.getDial());
                registerHistory.setName(history.getName());
                QuickButton button = processor.registerByHistory(registerHistory);
                // As with the type buttons, null means no room was found for the button.
                if (button == null) {
                    Toast.makeText(CallHistoryActivity.this,
                            R.string.quick_button_register_error_enough_space,
                            Toast.LENGTH_SHORT).show();
                }
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result, including the one from HistoryDeleteActivity, only clears the tabs
        // here; requestCode, resultCode and data are not read.
        this.getActionBar().removeAllTabs();
    }

    /**
     * タブ作成<br>
     * @param incomingList 着信リスト
     * @param outgoingList 発信リスト
     * @param isKtActivated KT状態
     * @param textColor 文字色
     */
    public void tabCreate(final List<? extends CallHistory> incomingList,
            final List<? extends CallHistory> outgoingList, final boolean isKtActivated, final int textColor) {

        // タブ再構築
        final GridLayout rootLayout = (GridLayout) findViewById(R.id.call_history_root_layout);
        // Kept final so both tab listeners can inflate into rootLayout when they are selected
        // later.
        final LayoutInflater inflater = this.getLayoutInflater();

        // Clears any tabs from an earlier build so that repeated calls do not add duplicate tab
        // pairs.
        this.getActionBar().removeAllTabs();

        // 着信履歴タブ
        this.getActionBar().addTab(this.getActionBar().newTab().setText("着信履歴").setTabListener(new ActionBar.TabListener() {
                        @Override
                        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }

                        @Override
                        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                            // Each selection empties the root first, so the previous tab's content
                            // never stacks under the new one.
                            rootLayout.removeAllViews();
                            // The count is queried from the database at selection time, but the
                            // list shown is the one passed to tabCreate.
                            if (CallHistoryActivity.this.getDb().getDaoFactory().getCallHistoryDao()
                                    .countIncomingHistory() == 0) {
                                // 空表示を適用
                                inflater.inflate(R.layout.call_history_incoming_empty_display, rootLayout);
                            } else{
                                // The call_history layout is inflated again into the root, and the
                                // list view is then looked up by id from the activity.
                                inflater.inflate(R.layout.call_history, rootLayout);

                                CallHistoryActivity.this.expandableListView = (ExpandableListView) findViewById(R.id.expandable_list_view);
                                CallHistoryActivity.this.expandableListView.setGroupIndicator(null);// グループの＋／－記号を消す

                                // The adapter receives the incoming list, the INCOMING type and
                                // the KT state and text colour captured when tabCreate was called.
                                final CallHistoryViewAdapter adp = new CallHistoryViewAdapter(
                                        CallHistoryActivity.this,
                                        incomingList,
                                        CallHistory.Type.INCOMING,
                                        CallHistoryActivity.this.expandableListView,
                                        isKtActivated, textColor);

                                // A long press on a row opens HistoryDeleteActivity for incoming
                                // history with request code INTENT_REQUEST_CODE_DELETE, and its
                                // result reaches onActivityResult.
                                adp.setLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        // 履歴削除ボタン押下
                                        final Intent intent = new Intent();
                                        // Activityクラス定義/起動
                                        intent.setClassName(
                                                "jp.co.renviza.kt",
                                                "jp.co.renviza.kt.ui.app.HistoryDeleteActivity");
                                        // 関連するパラメータの設定
                                        intent.putExtra(
                                                CallHistoryActivity.INTENT_REQUEST_DATA_KEY_HISTORY_TYPE,
                                                CallHistoryActivity.HISTORY_TYPE_INCOMING);
                                        startActivityForResult(intent,
                                                CallHistoryActivity.INTENT_REQUEST_CODE_DELETE);

                                        // イベントはここで処理したのでリスナへの伝播は不要なのでtrue
                                        return true;
                                    }
                                });

                                // The tap and call-button listeners are attached before
                                // setAdapter, so the list starts with them in place.
                                CallHistoryActivity.this.setCommonClickListener(adp, isKtActivated, textColor);

                                CallHistoryActivity.this.expandableListView.setAdapter(adp);

                            }
                    }

                        @Override
                        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }
                }));

        // 発信履歴タブ
        this.getActionBar().addTab(this.getActionBar().newTab().setText("発信履歴").setTabListener(new ActionBar.TabListener() {
                    @Override
                    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }

                    @Override
                    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

                        // Same flow as the incoming tab, but with the outgoing count, empty
                        // layout, list, type and delete parameter.
                        rootLayout.removeAllViews();
                        if(CallHistoryActivity.this.getDb().getDaoFactory().getCallHistoryDao().countOutgoingHistory() == 0){
                            // 空表示を適用
                            inflater.inflate(R.layout.call_history_outgoing_empty_display, rootLayout);
                        } else{
                            inflater.inflate(R.layout.call_history, rootLayout);

                            CallHistoryActivity.this.expandableListView = (ExpandableListView) findViewById(R.id.expandable_list_view);
                            CallHistoryActivity.this.expandableListView.setGroupIndicator(null);// グループの＋／－記号を消す

                            final CallHistoryViewAdapter adp = new CallHistoryViewAdapter(
                                    CallHistoryActivity.this,
                                    outgoingList,
                                    CallHistory.Type.OUTGOING,
                                    CallHistoryActivity.this.expandableListView,
                                    isKtActivated, textColor);

                            // The long press starts the same delete screen, this time with
                            // HISTORY_TYPE_OUTGOING as the history type.
                            adp.setLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    // 履歴削除ボタン押下
                                    final Intent intent = new Intent();
                                    // Activityクラス定義/起動
                                    intent.setClassName("jp.co.renviza.kt",
                                            "jp.co.renviza.kt.ui.app.HistoryDeleteActivity");
                                    // 関連するパラメータの設定
                                    intent.putExtra(
                                            CallHistoryActivity.INTENT_REQUEST_DATA_KEY_HISTORY_TYPE,
                                            CallHistoryActivity.HISTORY_TYPE_OUTGOING);
                                    startActivityForResult(intent,
                                            CallHistoryActivity.INTENT_REQUEST_CODE_DELETE);

                                    // イベントはここで処理したのでリスナへの伝播は不要なのでtrue
                                    return true;
                                }
                            });

                            CallHistoryActivity.this.setCommonClickListener(adp, isKtActivated, textColor);

                            CallHistoryActivity.this.expandableListView.setAdapter(adp);

                        }
                }

                    @Override
                    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }
        }));
        // The tabs only appear once navigation mode is switched to tabs, which happens after both
        // have been added.
        this.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    }

    /**
     * 各リストで共通のリスナー設定
     * @param adp アダプタ
     * @param isKtActivated KT状態
     * @param textColor 文字色
     */
    public void setCommonClickListener(final CallHistoryViewAdapter adp, final boolean isKtActivated, final int textColor) {

        adp.setTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View textClickView) {
                // The dialog gets the KT state captured at tabCreate time and the service's
                // current mode, which decide whether its list starts with a prefix-dial item.
                final CallHistryFunctionSelectDialog functionDialog = new CallHistryFunctionSelectDialog(
                        CallHistoryActivity.this, isKtActivated,
                        CallHistoryActivity.this.service.getMode());
                functionDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whitch) {

                        // プレフィクス項目が無い場合は項目位置を1つずらす
                        int i = whitch;
                        // The cases below assume the prefix item is at index 0; without it every
                        // index moves up by one, so tapping the first item (whitch = 0) becomes
                        // case 1, plain dialling.
                        if (!functionDialog.isPrefixItem()) i++;
                        // アイテム押下時の処理
                        final CallHistoryViewAdapter.CallHistoryDisplayInfomation history =
                            adp.getHistoryAllDataList()
                            .get(Integer.valueOf(textClickView.getTag().toString()));
                        // The history was looked up by parsing the tapped view's tag as a row
                        // index into the adapter's full data list.
                        switch (i) {
                        case 0:
                            // プレフィクスを付加してダイヤル

                            final PrefixAddedDialog prefix = new PrefixAddedDialog(
                                    CallHistoryActivity.this,
                                    PrefixAddedDialog.PrefixDialogMode.CALLHISTORY);
                            // The prefix chooser appears first, and dialling happens only in its
                            // click handler.
                            prefix.setOnClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    prefix.prefixOf(which);

                                    // The prefix is placed directly in front of the number; for
                                    // example, a prefix "9" and a number "101" give "9101".
                                    String dial = String.format("%s%s",
                                            prefix.prefixOf(which), history.getDialNumber());

                                    // ダイヤルする
                                    try {
                                        // If doOutgoing throws OutgoingRegulationException,
                                        // offhook is skipped and the regulation dialog is shown;
                                        // the activity finishes either way.
                                        doOutgoing(
                                                dial,
                                                history.getTypeValue());
                                        // オフフックさせる
                                        CallHistoryActivity.this.getKt().offhook();
                                    } catch (OutgoingRegulationException e) {
                                        showRegulationNotifyDialog(e);
                                    }

                                    // 履歴画面を終了させる
                                    CallHistoryActivity.this.finish();
                                }
                            });
                            prefix.show();

                            break;
                        case 1:
                            // 発信(プレフィックスなし)
                            final String sendDial = String.format("tel:%s", history.getDialNumber());

                            // ACTION_DIAL opens the system dialer with the number filled in,
                            // rather than placing the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(sendDial));
                            startActivity(intent);
                            break;
                        case 2:
                            // アドレス帳に登録
                            ContentValues values = new ContentValues();
                            // An empty raw contact is inserted first, only to obtain the id that
                            // the following data rows attach to.
                            final Uri rawContactUri =
                                CallHistoryActivity.this.getContentResolver().insert(RawContacts.CONTENT_URI, values);
                            long rawContactId = ContentUris.parseId(rawContactUri);

                            // 名前
                            values.clear();
                            values.put(Data.RAW_CONTACT_ID, rawContactId);
                            values.put(Data.MIMETYPE,
                                    StructuredName.CONTENT_ITEM_TYPE);
                            // The display name is stored as a StructuredName data row of the new
                            // raw contact.
                            values.put(StructuredName.DISPLAY_NAME, history.getName());
                            CallHistoryActivity.this.getContentResolver().insert(Data.CONTENT_URI, values);

                            // 電話番号（携帯）
                            final Uri mobileUri =
                                Uri.withAppendedPath(rawContactUri, Contacts.Data.CONTENT_DIRECTORY);
                            values.clear();
                            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
                            // The number is stored as the mobile type and marked super primary,
                            // making it the contact's default number.
                            values.put(Data.IS_SUPER_PRIMARY, 1);
                            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                            values.put(Phone.NUMBER, history.getDialNumber());
                            // The phone row goes through the raw contact's data directory URI, so
                            // it does not need RAW_CONTACT_ID set explicitly.
                            CallHistoryActivity.this.getContentResolver().insert(mobileUri, values);
                            break;
                        case 3:
                            // 選択した履歴を削除
                            CallHistoryActivity.this.getActionBar().removeAllTabs();

                            CallHistory callHistory;
                            callHistory = history.getRawData();
                            CallHistoryActivity.this.getDb().getDaoFactory()
                                    .getCallHistoryDao().delete(callHistory);

                            tabCreate(
                                    CallHistoryActivity.this.getDb().getDaoFactory().getCallHistoryDao().findIncomingHistory(),
                                    CallHistoryActivity.this.getDb().getDaoFactory().getCallHistoryDao().findOutgoingHistory(),
                                    isKtActivated, textColor);

                            // The tab matching the deleted entry's type is reselected, so the user
                            // stays on the list they were editing.
                            if (history.getHisotryType() == CallHistory.Type.INCOMING) {
                                CallHistoryActivity.this.getActionBar().getTabAt(0).select();
                            }else if(history.getHisotryType() == CallHistory.Type.OUTGOING) {
                                CallHistoryActivity.this.getActionBar().getTabAt(1).select();
                            }

                            break;
                        case 4:
                            // お気に入りをクイックボタンに登録
                            CallHistory favoriteHistory = new CooperationCallHistory();
                            OrgInstrcution.Type displayHistoryType = history.getTypeValue();
                            // The display type maps to a data type code: INTERNAL 0, EXTERNAL 1,
                            // PBX_INTERNAL 2, and -1 for anything else; for example, an EXTERNAL
                            // entry is stored with 1.
                            favoriteHistory.setDataType(displayHistoryType.equals(OrgInstrcution.Type.INTERNAL)
                                    ? 0
                                    : displayHistoryType.equals(OrgInstrcution.Type.EXTERNAL)
                                        ? 1
                                        : displayHistoryType.equals(OrgInstrcution.Type.PBX_INTERNAL)
                                            ? 2
                                            : -1);// 該当なし
                            favoriteHistory.setName(history.getName());
                            favoriteHistory.setDial(history.getDialNumber());
                            // Registration happens only after the user confirms in the favourite
                            // dialog.
                            CallHistoryActivity.this.showFavoriteQuickButtonRegisterDialog(favoriteHistory);
                            break;
                        default:
                            break;
                        }
                    }
                });
                functionDialog.show();
            }
        });

        adp.setCallButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 発信ボタン押下
                final CallHistoryViewAdapter.CallHistoryDisplayInfomation history = adp
                        .getHistoryAllDataList().get(Integer.valueOf(v.getTag().toString()));
                // The field is read here rather than the isKtActivated parameter, so a state
                // change after the tabs were built still decides the branch.
                if (CallHistoryActivity.this.isKtActivated) {
                    // KT機能が有効な場合
                    // ダイヤルする
                    try {
                        // This is the same dial, offhook and finish sequence as prefix dialling,
                        // using the bare number.
                        doOutgoing(
                                history.getDialNumber(),
                                history.getTypeValue());
                        // オフフックさせる
                        CallHistoryActivity.this.getKt().offhook();
                    } catch (OutgoingRegulationException e) {
                        showRegulationNotifyDialog(e);
                    }

                    // 履歴画面を終了させる
                    CallHistoryActivity.this.finish();

                } else {
                    // KT機能が無効な場合
                    final String sendDial = String.format("tel:%s", history.getDialNumber());
                    // With KT inactive, the number is only handed to the system dialer, and this
                    // screen stays open.
                    final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(sendDial));
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * KT設定の有効／無効切り替えにより画面再描画する
     */
    private void updateView() {
        // 再表示する
        int selectedTabIndex = this.getActionBar().getSelectedNavigationIndex();
        // The selected index is read before removeAllTabs, because the tabs and their selection
        // are discarded by that call.
        this.getActionBar().removeAllTabs();

        // 文字色やKT使用可否に応じてリストを再作成する
        int textColor = this.getDb().getDaoFactory().getDisplayInformationDao().read(1).getCharacterColor();

        this.tabCreate(this.getDb().getDaoFactory().getCallHistoryDao().findIncomingHistory(), this.getDb()
                .getDaoFactory().getCallHistoryDao().findOutgoingHistory(), this.isKtActivated, textColor);

        // 表示位置を保持するために選択状態を復元
        if (selectedTabIndex == 0){
            this.getActionBar().getTabAt(0).select();
        }else if(selectedTabIndex == 1){
            this.getActionBar().getTabAt(1).select();
        }
    }

    @Override
    public void onStateChange(KtStatus status) {

        // Only the OFFERING state is handled here; every other status change is ignored by this
        // screen.
        if (Utils.isEqual(status, KtStatus.OFFERING)) {
            // 着信時には待ち受け画面に切り替える
            final Intent starter = this.service.getBaseActivity().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(starter);
        }
    }

    /* @see jp.co.renviza.kt.ui.app.AbstractAndroidKtActivity#onActivated() */
    @Override
    public void onActivated() {
        // The flag is set before updateView, so the rebuilt tabs and adapters receive the new KT
        // state.
        this.isKtActivated = true;
        this.updateView();
    }

    /* @see jp.co.renviza.kt.ui.app.AbstractAndroidKtActivity#onDeactivated() */
    @Override
    public void onDeactivated() {
        // As in onActivated, the flag must change before the rebuild reads it.
        this.isKtActivated = false;
        this.updateView();
    }

    /**
     * 発信規制を通知するダイアログを表示する 共通処理のため、ここに記載する
     * @param e 発信規制例外
     */
    private void showRegulationNotifyDialog(OutgoingRegulationException e) {
        // The title and message are fixed strings; nothing from the exception is shown to the
        // user.
        new AlertDialog.Builder(this).setTitle(this.getString(R.string.regulated_dialg_title)).setMessage(
                this.getString(R.string.regulated_dialg_message)).show();
    }

    /**
     * 発信処理を行います。<br/>
     * 動作モードに応じた処理を行います。
     * @param dial ダイアル番号
     * @param type 発信種別
     * @see AndroidKtService#getMode()
     */
    protected void doOutgoing(String dial, OrgInstrcution.Type type) throws UnsupportedOperationException,
            IllegalStateException {
        // In KT_MODE the call is placed by the KT object directly, and any
        // OutgoingRegulationException propagates to the caller.
        if (AndroidKtService.Mode.KT_MODE.equals(this.service.getMode())) {
            // KTモードの場合
            this.getKt().outgoing(dial, type);
        } else {
            // KTモード以外の場合
            try {
                // The same type mapping as for favourites: INTERNAL 0, EXTERNAL 1, PBX_INTERNAL 2,
                // otherwise -1, which is still passed to dial.
                int i = (type.equals(OrgInstrcution.Type.INTERNAL)
                        ? 0
                        : type.equals(OrgInstrcution.Type.EXTERNAL)
                            ? 1
                            : type.equals(OrgInstrcution.Type.PBX_INTERNAL)
                                ? 2
                                : -1); // 該当なし
                KtCooperationProcessor processor = new KtCooperationProcessor(this.service);
                // In the cooperation branch the processor places the call using the numeric type
                // code and the dial string.
                processor.dial(i, dial);
            } catch (OutgoingRegulationException e) {
                // A regulation exception is handled here in this branch, so the callers' catch
                // blocks only receive it from the KT_MODE branch.
                this.showRegulationNotifyDialog(e);
            }
        }
    }
}
