/*
 * Lists the eight one-touch slots by name from the database and replays a slot's recorded dials
 * when the user taps it. Playback runs on a separate thread while a cancelable dialog is shown.
 * When playback ends, the thread posts back through handler to close the dialog and, unless
 * cancelled, go to the base screen. isPlayback is shared by these callbacks: it suppresses the
 * incoming-call redirect in onStateChange and decides whether the final navigation happens.
 */
package jp.co.renviza.kt.ui.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.OneTouchDial;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.util.Utils;

/**
 * ワンタッチ登録画面
 * 
 */
public class OneTouchActivity extends AbstractAndroidKtActivity {

    private List<? extends OneTouchDial> oneTouchRegistryInfomationList = null;

    /**
     * Eight slots; entry i holds the name of registry number i+1.
     */
    private String[] listItems = new String[8];

    private Thread playbackThread = null;

    private boolean isPlayback = false;

    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the main thread.
     */
    private Handler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.one_touch);

        // ハンドラを初期化
        handler = new Handler();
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
        // An OFFERING status brings up the service's base activity, except while a playback is
        // running.
        if (!isPlayback && Utils.isEqual(status, KtStatus.OFFERING)) {
            Intent starter = service.getBaseActivity();
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(starter);
        }
    }

    @Override
    protected void onDatabaseBind() {
        super.onDatabaseBind();

        Map<Integer, String> names = getDb().getDaoFactory().getOneTouchDialDao().findNames();
        // Names are keyed 1 to 8; a number absent from the map leaves a null entry for that row.
        for (int index = 0; index < 8; index++) {
            listItems[index] = names.get((index + 1));
        }

        final ListView listView = (ListView) findViewById(R.id.one_totch_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItems);
        listView.setAdapter(adapter);

        // リストのリスナーをつくる。
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is 0-based and registry numbers start at 1, so the third row
                // reads registry 3.
                oneTouchRegistryInfomationList =
                        getDb().getDaoFactory().getOneTouchDialDao()
                                .read(Integer.valueOf(position + 1));

                // プログレス表示
                final AlertDialog oneTouchExecuteDialog =
                        new AlertDialog.Builder(OneTouchActivity.this)
                                .setTitle("ワンタッチ登録内容 実行中")
                                .setPositiveButton("キャンセル", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .setCancelable(true)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    // Clearing isPlayback here makes the completion callback only
                                    // close the dialog and skip navigating to the base screen.
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // 実行中のスレッドを停止
                                        playbackThread.interrupt();
                                        // フラグを消す
                                        isPlayback = false;
                                    }
                                })
                                .show();

                // 実行中フラグを立てる
                isPlayback = true;

                // 選択したワンタッチ内容を実行する
                playbackThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 実行中処理
                        getKt().playbackByOneTouch(oneTouchRegistryInfomationList);

                        // 終了したときにダイアログを閉じる
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // プログレスを閉じる
                                oneTouchExecuteDialog.dismiss();

                                // 実行中フラグを消す
                                if (isPlayback) {
                                    isPlayback = false;
                                    // KT基本画面へ遷移
                                    Intent starter = ActivityStarters.base(OneTouchActivity.this);
                                    starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(starter);
                                }
                            }
                        });

                    }
                });

                // 実行
                playbackThread.start();

            }

        });
    }

    /**
     * Whenever this activity is deactivated it starts the base screen.
     */
    @Override
    public void onDeactivated() {
        super.onDeactivated();
        // 基本画面遷移
        Intent starter = ActivityStarters.base(OneTouchActivity.this);
        startActivity(starter);
    }

}
