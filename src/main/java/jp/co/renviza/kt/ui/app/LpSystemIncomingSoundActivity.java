/*
 * Builds the ringtone line-key list: an extension entry first, then each of line keys 1–24 whose
 * type is one of five kinds. The entries are ordered by the key's face and position on screen.
 * source fills two TreeMaps with the same order keys, one holding display names and one holding
 * line key numbers. It then records list row → line key number in a field. onItemClick uses that
 * field to open the ringtone-type screen for the chosen key.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.bean.LineKeyInformation;

/**
 * 着信音の設定
 */
public class LpSystemIncomingSoundActivity extends AbstractSystemMenuActivity {

    /**
     * Type codes compared with LineKeyInformation.getType(). Line keys of any other type are left
     * out of the list.
     */
    private enum IncomingSoundLineKeyKind {
        IK(1),
        SK(2),
        EK(3),
        EKG(4),
        PH(5);

        private int type;
        IncomingSoundLineKeyKind(int type) {
            this.type = type;
        }
        int getType() {
            return type;
        }
    }

    /**
     * Written by source() and read by onItemClick. Entries are overwritten by row but never
     * cleared.
     */
    private Map<Integer, Integer> listPositionLineKeyNoMap = new HashMap<>();

    @Override
    protected List<String> source() {
        Map<Integer, String> itemList = new TreeMap<>();
        Map<Integer, Integer> lineKeyNoMap = new TreeMap<>();

        //内線を追加
        itemList.put(0, getString(R.string.lp_system_incoming_sound_lk_select_extension));
        // Order key 0 puts the extension first, with line key number 0. A line key at face 1,
        // position 0 would compute key 0 and replace it.
        lineKeyNoMap.put(0,0);

        //最大24キーまで
        for (int i = 0; i < 24; i++) {
            // Reads line key numbers 1 through 24.
            LineKeyInformation lineKey = getDb().getDaoFactory().getLineKeyInformationDao().read(i + 1);
            for (IncomingSoundLineKeyKind keyKind : IncomingSoundLineKeyKind.values()) {
                //種別が一致しなければ次の種別を調べる
                if (lineKey.getType() != keyKind.getType()) {
                    continue;
                }
                int lineKeyNo = lineKey.getNumber();
                //ラインキー表示情報を読む
                LineKeyDisplayInformation lkDisplayInformatin = getDb().getDaoFactory().getLineKeyDisplayInformationDao().read(lineKeyNo);
                //ラインキー表示情報の表示ライン名があればそれを使用する
                //なければラインキー情報からさがす。それでもなければ初期値
                String lineKeyName;
                // The display-information name wins. Otherwise the line key's own name is used,
                // and failing both, the initial name for that number.
                if (lkDisplayInformatin.getName().length() > 0) {
                    lineKeyName = lkDisplayInformatin.getName();
                } else  if (lineKey.getName().length() > 0) {
                    lineKeyName = lineKey.getName();
                } else {
                    lineKeyName = LineKeyDisplayInformation.getInitialLkName(lineKey.getNumber());
                }

                //面と位置から表示順のキーを求める（1面8キー）
                int face = lkDisplayInformatin.getFace();
                int position = lkDisplayInformatin.getPosition();
                // Eight keys per face: face 2, position 3 gives order key 11. Two keys with the
                // same order key leave only the later one.
                int itemListKey = (face - 1) * 8 + position;

                itemList.put(itemListKey, lineKeyName);
                lineKeyNoMap.put(itemListKey,lineKeyNo);

                //次のキーへ
                break;
            }
        }
        // 表示順のリスト位置とラインキー番号を対応付ける
        int listPosition = 0;
        // Both maps always receive the same keys, so walking their values in key order lines each
        // row number up with the name shown at that row.
        for (Integer pos : lineKeyNoMap.values()) {
            this.listPositionLineKeyNoMap.put(listPosition, pos);
            listPosition++;
        }
        return new ArrayList<>(itemList.values());
    }

    @Override
    protected String title() {
        return getString(R.string.lp_system_incoming_sound_lk_select_title);
    }

    @Override
    protected void onItemClick(int position) {
        // The line key number, 0 for the extension, is passed as the argument to the ringtone-type
        // screen.
        int lineKeyNo = listPositionLineKeyNoMap.get(position);
        Intent starter = ActivityStarters.lpSystemIncomingSoundType(this);
        startActivity(starter, lineKeyNo);
    }

}
