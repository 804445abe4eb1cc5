/*
 * Lets the user pick tone or melody as the ringtone type for the key number received from the
 * previous screen. It then opens the matching selection screen and passes that number on
 * unchanged.
 */
package jp.co.renviza.kt.ui.app;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import jp.co.renviza.kt.R;

/**
 * 着信音選択ユースケース画面のアクティビティです。
 * ＜ユースケース＞
 * (1)着信音種別(トーン、メロディ)を一覧表示します。
 * (2)選択された種別の設定画面に移動します。
 *
 */
public class SmIncomingMelodyTypeSelect extends AbstractSystemMenuActivity {

    /**
     * 着信音設定で選択された回線鍵番号(内線の場合は0)。
     */
    private int number;

    @Override
    protected void initField(Iterator<?> it) throws IllegalArgumentException, ClassCastException, NoSuchElementException {
        // The first extra must be an Integer key number, 0 for the extension. Otherwise the cast
        // or next throws.
        number = Integer.class.cast(it.next());
    }

    @Override
    protected List<String> source() {
        return Arrays.asList(
              // トーン
              getString(R.string.sm_system_incoming_melody_type_select_tone), //
              // メロディ
              getString(R.string.sm_system_incoming_melody_type_select_melody));
    }

    @Override
    protected String title() {
        // 着信音種別の選択
        return getString(R.string.sm_system_incoming_melody_type_select_title);
    }

    /**
     * {@inheritDoc}
     * 各項目のクリックが押下された場合、着信音種別によって参照先を設定します。回線鍵番号も引き継がれます。
     * (1)「着信音種別」が「トーン」の場合
     *    トーンパターン設定に移動します。
     * (2)「着信音種別」が「メロディ」の場合
     *    各着信メロディに移動します。
     *
     */
    @Override
    protected void onItemClick(int position) {
        // Positions follow the order in source(): 0 is tone and 1 is melody. Any other position
        // starts nothing.
        switch (position) {
        // 着信音種別「トーン」選択時、トーンパターンリストに移動する
        case 0:
            startActivity(ActivityStarters.smIncomingTonePatternSelect(this), number);
            break;
        // 着信音種別「メロディ」選択時、メロディリストに移動する
        case 1:
            startActivity(ActivityStarters.smIncomingMelodySelect(this), number);
            break;
        }
    }

}
