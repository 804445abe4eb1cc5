/*
 * Lists the eight one-touch dial entries and opens the individual setting screen for the tapped
 * one. onDatabaseBind builds the labels from the stored names and falls back to a numbered label.
 * List position p maps to registry number p + 1.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.util.Utils;

/**
 * ワンタッチリスト画面表示Activity.
 */
public class OneTouchRegistryActivity extends AbstractAndroidKtActivity {

    public static final String INTENT_ONE_TOUCH_REGISTRY_NUMBER_KEY
            = "ONE_TOUCH_REGISTRY_NUMBER";

    /**
     * 登録リストの数.
     */
    public static final int LIST_HIGH_LIMIT = 8;

    /**
     * 表示する文字列.
     */
    private String[] listItems = new String[LIST_HIGH_LIMIT];

    public static final String PACKAGE_NAME = "jp.co.renviza.kt";
    public static final String SETTING_DISPLAY_TITLE = "ワンタッチダイヤル登録";
    public static final String ITEM_NAME_FORMAT = "登録%d";

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //テーマの設定
        TextColorUpdator.updateThemePreviousOnCreate(this);

        // The theme update above runs before super.onCreate and before the layout is inflated.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.terminal_setting);
        TextView displayTitle = (TextView) findViewById(R.id.terminal_setting_title);
        displayTitle.setText(SETTING_DISPLAY_TITLE);

    }

    @Override
    public void onStateChange(KtStatus newState) {
        // An offering state brings the service's base activity to the front in a new task.
        if (Utils.isEqual(newState, KtStatus.OFFERING)) {
            Intent offering = service.getBaseActivity();
            offering.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(offering);
        }
    }

    @Override
    protected void onDatabaseBind() {
        super.onDatabaseBind();

        Map<Integer, String> names = getDb().getDaoFactory().getOneTouchDialDao().findNames();

        // Index i holds registry number i + 1, so names are looked up with keys 1 to 8. A missing
        // or empty name shows the format label, so entry 3 without a name appears as 登録3.
        for (int i = 0; i < LIST_HIGH_LIMIT; i++) {
            if (Utils.isNull(names.get(i + 1))
                    || names.get(i + 1).equals("")) {
                listItems[i] = String.format(ITEM_NAME_FORMAT, i + 1);
            } else {
                listItems[i] = names.get(i + 1);
            }
        }

        ListView listView = (ListView) findViewById(R.id.terminal_setting_list);
        // The adapter is given listItems after the loop above has filled every label.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, listItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // Position 0 sends number 1, which matches the key used for names above and the
                // title on the next screen.
                intent.putExtra(INTENT_ONE_TOUCH_REGISTRY_NUMBER_KEY, position + 1);
                intent.setClassName(PACKAGE_NAME, "jp.co.renviza.kt.ui.app.OneTouchIndividualSettingActivity");
                startActivity(intent);
            }
        });
    }

}
