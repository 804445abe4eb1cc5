package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.net.Uri;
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
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.util.AndroidUtils;
import jp.co.renviza.kt.util.SimpleListItem2Adapter;
import jp.co.renviza.kt.util.Utils;

public class VersionActivity extends AbstractAndroidKtActivity {

    /** 「バージョン」または「著作権」が選択された時に呼び出し元へ返す結果コード */
    public static final int INTENT_RESPONSE_RESULT_HOME = 1;

    /**
     * 「バージョン」の位置 定数
     */
    private static final int LIST_POSITON_VERSION = 0;

    /**
     * 「著作権」の位置 定数
     */
    private static final int LIST_POSITON_COPYRIGHT = 1;

    /**
     * アプリのVersion情報などを表示しているListView
     */
    private ListView versionInformationListView = null;

    /** アプリのVersion情報などを保持しているリスト */
    private List<Map<String, Object>> informations = null;

    /**
     * アプリのVersion情報などをリストに表示させるためのアダプタ
     */
    private SimpleListItem2Adapter versionInformationAdapter = null;

    /** ホームページ項目を示すインデックス */
    private int gotoNttHomepageIndex = -1;

    /**
     * On OFFERING, the base activity intent is started as returned, with no flags added here.
     */
    @Override
    public void onStateChange(KtStatus status) {
        if (Utils.isEqual(status, KtStatus.OFFERING)) {
            startActivity(service.getBaseActivity());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.version_display);
        TextView titleTextView = (TextView) findViewById(R.id.version_title_textview);
        String title = getString(R.string.version_title);
        titleTextView.setText(title);

        // アプリのVersion表示
        // データの作成、Viewの作成
        informations = Utils.newArrayList();
        versionInformationListView = (ListView) AndroidUtils.viewOf(this,
                R.id.version_information_listview);
        versionInformationAdapter = new SimpleListItem2Adapter(this,
                informations);
        versionInformationListView.setAdapter(versionInformationAdapter);
        versionInformationListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        onVersionInformationClick(position);
                    }
                });

        // Stays -1 until onDatabaseBind adds the rows, so no position can match the homepage check
        // before then.
        gotoNttHomepageIndex = -1;
    }

    @Override
    protected void onDatabaseBind() {
        super.onDatabaseBind();
        DaoFactory daoFactory = getDb().getDaoFactory();

        TerminalConfiguration terminalConfiguration = daoFactory
                .getTerminalConfigurationDao().read(1);

        // アプリのVersion情報などの表示
        informations.clear();
        // Row order must match LIST_POSITON_VERSION (0) and LIST_POSITON_COPYRIGHT (1). The
        // homepage row is added last and its index recorded from the list size, which with three
        // rows is 3 - 1 = 2.
        informations.add(SimpleListItem2Adapter.newItem(
                getString(R.string.android_kt_version),
                terminalConfiguration.getVersion()));
        informations.add(SimpleListItem2Adapter.newItem(
                getString(R.string.android_kt_copyright), ""));
        informations.add(SimpleListItem2Adapter.newItem(
                getString(R.string.goto_ntt_homepage), ""));
        // ホームページのインデックス保存
        gotoNttHomepageIndex = informations.size() - 1;
        // The list was refilled in place, so the adapter is notified to redraw.
        versionInformationAdapter.notifyDataSetChanged();
    }

    void onVersionInformationClick(int position) {

        // Either of the first two rows sets result code 1 with an empty intent and finishes.
        // Positions 0 and 1 never equal the homepage index 2, so at most one branch runs per tap.
        if (position == LIST_POSITON_VERSION
                || position == LIST_POSITON_COPYRIGHT) {
            // VersionActivityを呼び出したActivityに結果を渡すため準備。
            Intent resultIntent = new Intent();

            // VersionActivityを呼び出したActivityから"startActivityResult"の状態からの復帰
            setResult(INTENT_RESPONSE_RESULT_HOME, resultIntent);
            finish();
        }

        // The -1 check covers taps before onDatabaseBind has run. On a match, the URL string
        // resource is opened with ACTION_VIEW and CATEGORY_BROWSABLE.
        if (gotoNttHomepageIndex != -1 && gotoNttHomepageIndex == position) {
            // ホームページに移動する
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(getString(R.string.ntt_homepage_url)));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        }
    }
}
