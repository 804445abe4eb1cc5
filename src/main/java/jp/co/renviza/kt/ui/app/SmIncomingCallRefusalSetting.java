/*
 * Lets the user set or clear incoming-call refusal on a line key. As line key views are refreshed,
 * updateLineKeyView stores each view whose record type is 3 in enabledViews. getLamp then sends
 * lamp changes for those keys to their views, and onLineKeyClick ignores every other key. A click
 * saves the key in currentLkType and opens a confirmation dialog. onOk then sends a key sequence
 * for that key and returns to the base screen. onOk and onCancel both reset currentLkType, so a
 * click must come before each onOk.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.common.BasicColor;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.BasicPattern;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.core.Key;
import jp.co.renviza.kt.core.KeyChangeListener;
import jp.co.renviza.kt.database.DatabaseException;
import jp.co.renviza.kt.ui.widget.LineKeyView;
import jp.co.renviza.kt.util.Utils;

/**
 * 着信拒否設定ユースケース画面のアクティビティです。
 */
public class SmIncomingCallRefusalSetting extends AbstractLineKeyUiActivity {

    /**
     * 点灯させるLineKeyView。
     */
    private Map<KeyType, LineKeyView> enabledViews = Utils.newHashMap();

    /**
     * 現在設定を行っている回線鍵のキー種別。
     */
    private KeyType currentLkType = BasicKeyType.NONE;

    @Override
    protected String title() {
        return getString(R.string.sm_system_incoming_call_refusal_setting_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // メニューナビゲーションバーは表示しない
        findViewById(R.id.system_menu_navigation_linearlayout).setVisibility(View.GONE);
    }

    @Override
    protected KeyChangeListener getLamp(KeyType type) {
        // Keys not registered fall back to the superclass lamp. Registered keys return their
        // LineKeyView as the listener, so lamp updates are drawn on the view the user can press.
        if (!enabledViews.containsKey(type)) {
            return super.getLamp(type);
        } else {
            return enabledViews.get(type);
        }
    }

    /**
     * {@inheritDoc}
     * 回線鍵が押下されことを表します。
     * ＜ユースケース＞
     * (1)確認ダイアログを表示します。ダイアログには以下の通り表示します。
     *   ・着信拒否を設定済みの回線鍵の場合、着信拒否の解除を確認するメッセージ
     *   ・着信拒否を未設定の回線鍵の場合、着信拒否の設定を確認するメッセージ
     * (2)<OK>ボタンがクリックされると、押下されている回線鍵の着信拒否を設定する電文を送信します。
     */
    @Override
    protected void onLineKeyClick(KeyType type) {
        // enabledViews is filled only by updateLineKeyView, so a key whose view has not been
        // updated yet is ignored here as well.
        if (!enabledViews.containsKey(type)) {
            // 点灯させる回線鍵のみ着信拒否設定を可能とする
            return;
        }

        // 確認メッセージを表示
        currentLkType = type;
        Key key = getKt().getKey(type);
        // Refusal counts as set only when the lamp is red and flashing slowly. A missing key, a
        // steady red lamp or any other pattern leaves this false, and the dialog asks to set
        // refusal instead of releasing it.
        boolean isRefusal = false;
        if (Utils.isNotNull(key)) {
            isRefusal = Utils.isEqual(BasicColor.RED, key.getColor()) && Utils.isEqual(BasicPattern.SLOW_FLASH, key.getPattern());
        }
        showConfirmationDialog(getString(isRefusal ? //
        // この回線の着信拒否を解除します
                R.string.sm_system_incoming_call_refusal_setting_release_confirm
                // この回線に着信拒否をします
                : R.string.sm_system_incoming_call_refusal_setting_confirm));
    }

    /**
     * {@inheritDoc}
     * <OK>ボタンがクリックされたことを表します。
     * ＜ユースケース＞
     * (1)押下されている回線鍵の着信拒否を設定する電文を送信します。
     */
    @Override
    protected void onOk() throws IllegalArgumentException, DatabaseException {

        // 操作を電話機に反映します
        new AbstractSystemMenuActivity.Dialer(getKt(), getDb().getDaoFactory(), service) //
              .key(BasicKeyType.EXTENSION_KEY).key(BasicKeyType.ENTER_KEY) //
              .specialDial(5095) //
              .key(currentLkType).key(BasicKeyType.ENTER_KEY) //
              .execute();

        // 回線鍵押下後一度だけ確認ダイアログを表示するため、現在設定を行っているキーの種別をリセットする
        currentLkType = BasicKeyType.NONE;

        // ベース画面に戻ります
        startActivity(ActivityStarters.base(this) //
              .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) //
              .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        // Runs after the sequence extension key, enter, special dial 5095, the saved line key,
        // enter has executed and the base screen has been started. The sequence uses whatever
        // currentLkType held before the reset above.
        super.onOk();
    }

    /**
     * {@inheritDoc}
     * <キャンセル>ボタンがクリックされたことを表します。
     * ＜ユースケース＞
     * (1)現在設定を行っている回線鍵の種別をリセットします。
     */
    @Override
    protected void onCancel() {
        // 回線鍵押下後一度だけ確認ダイアログを表示するため、現在設定を行っているキーの種別をリセットする
        currentLkType = BasicKeyType.NONE;
    }

    @Override
    protected void updateLineKeyView(LineKeyView lkView, LineKeyInformation lableInfo, LineKeyDisplayInformation displayInfo) {
        Drawable backDrawable;
        // 種別3の回線鍵のみ設定可能とする
        if (lableInfo.getType() == 3) {
            backDrawable = getResources().getDrawable(R.drawable.lk_free);
            enabledViews.put(BasicKeyType.valueOf(lableInfo.getNumber()), lkView);
        } else {
            backDrawable = getResources().getDrawable(R.drawable.lk_disable);
        }
        // Both branches set the off-state background, so every view shows whether it can be
        // chosen.
        lkView.setOffDrawable(backDrawable);
    }

}
