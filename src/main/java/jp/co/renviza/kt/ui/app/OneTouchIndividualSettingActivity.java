/*
 * Shows and edits one one-touch dial entry, whose registry number arrives as an intent extra from
 * the list screen. onCreate checks that extra and sets the title, and all database work waits for
 * onDatabaseBind. That method loads the entry's name, wires the name editor and the key-recording
 * launcher, and renders the stored events as a key sequence. Rendering relies on two static
 * lookups built in the same method: a map from key-type strings to display text, and a list of
 * outgoing-key strings. The name editor writes to the database and to the on-screen TextView, and
 * keeps oneTouchName in step.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.bean.OneTouchDial;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.nx.OutgoingKeyType;
import jp.co.renviza.kt.ui.widget.DbPopupDialog;
import jp.co.renviza.kt.ui.widget.GetInputData;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * ワンタッチダイヤル個別設定Activityクラス.
 */
public class OneTouchIndividualSettingActivity extends AbstractAndroidKtActivity {

    /**
     * リクエストコード.
     */
    public static final int INTENT_RQ_CODE_REGIST = 1;
    /**
     * リクエストコードのキー値.
     */
    public static final String INTENT_KEY_RQ_CODE = "ONETOUCH RQ CODE";
    /**
     * リクエストレジスト番号のキー値.
     */
    public static final String INTENT_KEY_REGIST_NUMBER = "ONETOUCH REGIST NUMBER";
    /**
     * 設定画面タイトルの表示名.
     */
    public static final String SETTING_DISPLAY_TITLE = "登録%d";

    /**
     * Item label shown in the text input dialog that edits the entry name.
     */
    public static final String ITEM_NAME_ONE_TOUCH__NAME = "名称";

    /**
     * ワンタッチMap.
     */
    private static Map<String, String> oneTouchEventIdMap =
            new HashMap<String, String>();

    /**
     * ワンタッチリスト.
     */
    private static List<String> outgoingOneTouchEventList =
            new LinkedList<String>();

    /** インテントのログメッセージ. */
    private static final String LOG_NOT_GET_INTENT = "インテントが取得できません。";
    /** ワンタッチダイヤル番号なしのログメッセージ. */
    private static final String LOG_NOT_GET_ONETOUCH_NUMBER = "ワンタッチダイヤルが取得できません。";

    /**
     * ワンタッチダイヤル番号.
     */
    private int oneTouchRegistryNumber = 0;

    /**
     * 画面表示情報.
     */
    private OneTouchDial oneTouchRegistryInfomation = null;

    /**
     * 名前項目のワンタッチダイヤル名称保持用.
     */
    private String oneTouchName = "";

    /**
     * 名前項目返却用View.
     */
    private TextView textViewOneTouchName = null;

    /**
     * ポップアップ作成クラス.
     */
    private DbPopupDialog dbPopup = new DbPopupDialog();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.one_touch_registry_individual_setting);

        Intent intent = getIntent();
        // Without an intent the screen finishes and no title is set.
        if (Utils.isNull(intent)) {
            LoggerManager.getLogger("kt.ui.app").warning(LOG_NOT_GET_INTENT);
            finish();
        } else {
            // -1 is the default when the extra is absent, and the next check treats it as missing;
            // the list screen sends position + 1, so valid numbers start at 1.
            oneTouchRegistryNumber = intent.getIntExtra(
                    OneTouchRegistryActivity.INTENT_ONE_TOUCH_REGISTRY_NUMBER_KEY, -1);

            if (oneTouchRegistryNumber == -1) {
                LoggerManager.getLogger("kt.ui.app").warning(LOG_NOT_GET_ONETOUCH_NUMBER);
                finish();
            } else {
                TextView displayTitle = (TextView) findViewById(
                        R.id.one_touch_registry_individual_setting_title);
                // The number fills the %d of the title format, so entry 3 is titled 登録3.
                displayTitle.setText(String.format(SETTING_DISPLAY_TITLE, oneTouchRegistryNumber));
            }
        }
    }

    @Override
    public void onStateChange(KtStatus newState) {
        // An offering state brings the intent supplied by the service to the front, flagged to
        // start in a new task.
        if (Utils.isEqual(newState, KtStatus.OFFERING)) {
            Intent offering = service.getBaseActivity();
            offering.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(offering);
        }
    }

    @Override
    protected void onDatabaseBind() {
        super.onDatabaseBind();

        // Only the name is loaded here; the event list is read separately further down.
        oneTouchRegistryInfomation = new OneTouchDial();

        Map<Integer, String> names = getDb().getDaoFactory().getOneTouchDialDao().findNames();
        // The name map is keyed by registry number, and a number with no entry gives a null name.
        oneTouchRegistryInfomation.setName(names.get(oneTouchRegistryNumber));

        oneTouchName = oneTouchRegistryInfomation.getName();
        textViewOneTouchName =
            (TextView) findViewById(R.id.setting_one_touch_name_value);
        textViewOneTouchName.setText(oneTouchName);

        /* ワンタッチの名称を設定 */
        LinearLayout keyNameGroup =
            (LinearLayout) findViewById(R.id.setting_one_touch_name_group);
        // The name is read again from the database on every tap, so the dialog starts from the
        // stored value rather than whatever the field last showed.
        keyNameGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                oneTouchRegistryInfomation = new OneTouchDial();
                Map<Integer, String> names = getDb().getDaoFactory().getOneTouchDialDao().findNames();
                oneTouchRegistryInfomation.setName(names.get(oneTouchRegistryNumber));

                oneTouchName = oneTouchRegistryInfomation.getName();
                GetInputData getInputDataName = new GetInputData() {
                    // Names of 1 to 20 characters inclusive are accepted: the database is updated
                    // first, then oneTouchName and the TextView. An empty or 21-character input
                    // shows the format error popup and returns false, and stored data is left
                    // unchanged.
                    public boolean getInputDataErrorCheck(String data) {
                        boolean flg = true;
                        if (data.length() >= 1 && data.length() <= 20) {
                            // ワンタッチ登録情報のラベル名称を更新
                            oneTouchRegistryInfomation.setName(data);

                            //DB更新
                            getDb().getDaoFactory().getOneTouchDialDao().updateName(oneTouchRegistryNumber, oneTouchRegistryInfomation.getName());

                            oneTouchName = data;
                            textViewOneTouchName.setText(data);
                        } else {
                            dbPopup.errorPopupDialog(OneTouchIndividualSettingActivity.this,
                                                     R.string.text_input_error_format);
                            flg = false;
                        }
                        return flg;
                    }
                };
                // The current name seeds the dialog, and getInputDataName validates and saves what
                // the user confirms.
                dbPopup.textInputDialog(OneTouchIndividualSettingActivity.this,
                                            ITEM_NAME_ONE_TOUCH__NAME,
                                            oneTouchName, 1, getInputDataName);
            }
        });

        /* ワンタッチ対象登録を設定 */
        LinearLayout handlingRegistryGroup =
            (LinearLayout) findViewById(R.id.setting_one_touch_handling_registry_group);
        handlingRegistryGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Recording is begun on the core object before the main screen is launched, with
                // request code INTENT_RQ_CODE_REGIST and this registry number as extras.
                getKt().beginRecord();
                Intent intent = new Intent();
                intent.putExtra(INTENT_KEY_RQ_CODE, INTENT_RQ_CODE_REGIST);
                intent.putExtra(INTENT_KEY_REGIST_NUMBER, oneTouchRegistryNumber);
                intent.setClassName(
                    OneTouchIndividualSettingActivity.this.getPackageName(),
                    "jp.co.renviza.kt.ui.app.AndroidKtActivityImpl");
                startActivity(intent);
            }
        });


        /* キーのMapを作成*/
        for (int i = 1; i < EnumSet.allOf(BasicKeyType.class).size(); i++) {
            // Integer ids run from 1 to one less than the enum's member count, and ids rejected by
            // valueOf are skipped. Each accepted id is also the DAO key for that line key's stored
            // information.
            BasicKeyType lineKey;
            try {
                lineKey = BasicKeyType.valueOf(i);
            } catch (IllegalArgumentException e) {
                continue;
            }
            LineKeyDisplayInformation disp = getDb().getDaoFactory().getLineKeyDisplayInformationDao().read(i);
            LineKeyInformation info = getDb().getDaoFactory().getLineKeyInformationDao().read(i);
            String name;
            // The display name wins over the line key's own name, and if both are empty the
            // initial name from the key's number is used. The result is wrapped in brackets, so a
            // key named A displays as [A].
            if (Utils.isNullOrEmpty(disp.getName())) {
                name = info.getName();
            } else {
                name = disp.getName();
            }
            if (Utils.isNullOrEmpty(name)) {
                name = LineKeyDisplayInformation.getInitialLkName(info.getNumber());
            }
            // The map is static, so put replaces the entry for the same key on each bind instead
            // of adding another.
            oneTouchEventIdMap.put(lineKey.toString(), "[" + name + "]");
        }

        /* ダイヤルキーのMapを作成 */
        char[] dialKeys = new char[] {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#'
                };
        // Each dial character maps to itself as display text, so the key type for '5' displays as
        // 5; characters that valueOf rejects are left out.
        for (char dialKey : dialKeys) {
            BasicKeyType enumDialKey;
            try {
                enumDialKey = BasicKeyType.valueOf(dialKey);
            } catch (IllegalArgumentException e) {
                continue;
            }
            oneTouchEventIdMap.put(enumDialKey.toString(), String.valueOf(dialKey));
        }

        /* ボタンキーMapを作成 */
        oneTouchEventIdMap.put(BasicKeyType.EXTENSION_KEY.toString(),
                getString(R.string.setting_one_touch_handling_display_pk_key_name));
        // Like the extension key above, the function, enter and hold keys display labels from
        // string resources instead of key names.
        oneTouchEventIdMap.put(BasicKeyType.FUNCTION_KEY.toString(),
                getString(R.string.setting_one_touch_handling_display_function_key_name));
        oneTouchEventIdMap.put(BasicKeyType.ENTER_KEY.toString(),
            getString(R.string.setting_one_touch_handling_display_enter_key_name));
        oneTouchEventIdMap.put(BasicKeyType.HOLD_KEY.toString(),
            getString(R.string.setting_one_touch_handling_display_hold_key_name));

        /* 発信イベントリストを作成 */
        outgoingOneTouchEventList.clear();
        // The static list is cleared first; otherwise each bind would append the three outgoing
        // keys again.
        outgoingOneTouchEventList.add(OutgoingKeyType.EXTERNAL_OUTGOING_KEY.toString());
        outgoingOneTouchEventList.add(OutgoingKeyType.INTERNAL_OUTGOING_KEY.toString());
        outgoingOneTouchEventList.add(OutgoingKeyType.PBX_INTERNAL_OUTGOING_KEY.toString());

        //ワンタッチダイヤル／発信リモートイベント情報を取得
        List<? extends OneTouchDial> dials = getDb().getDaoFactory().getOneTouchDialDao().read(oneTouchRegistryNumber);

        //画面表示
        TextView handlingDisplay = (TextView)findViewById(R.id.setting_one_touch_handling_display);

        // The display is built by joining each event's text in the order the DAO returns the
        // events.
        StringBuilder sbHandlingDisplay = new StringBuilder();

        for (int i = 0; i < dials.size(); i++) {
            //イベントをキー名と操作に分割する
            String[] splittedEvent = dials.get(i).getEvent().split(":");

            // Each event is read as key:operation, so every stored event must contain a colon for
            // index 1 to exist; text after a second colon is ignored.
            String keyName = splittedEvent[0];
            String operation = splittedEvent[1];
            // A key found in the map contributes its display text and its operation is dropped; an
            // outgoing key contributes its operation part; any other key adds nothing. For
            // example, events for the '1' and '2' key types followed by the hold key show as 12
            // and then the hold label.
            String eventName = oneTouchEventIdMap.get(keyName);
            if (Utils.isNotNull(eventName)) {
                //Mapに登録されている＝ボタンキー/ダイヤルキー
                //の場合は、1つの文字を出力する。
                sbHandlingDisplay.append(eventName);
                //Mapに登録されていない＝内発/外発/PBX内発
                //の場合は、内発もしくは、PBX内発もしくは、外発が取得できる。
            } else if (outgoingOneTouchEventList.contains(keyName)) {
                sbHandlingDisplay.append(operation);
            }
        }
        handlingDisplay.setText(sbHandlingDisplay.toString());

    }
}
