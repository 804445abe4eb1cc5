package jp.co.renviza.kt.bean;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.renviza.kt.ui.app.AndroidKtActivityImpl;
import jp.co.renviza.kt.util.Utils;

/**
 * 回線キーのグループ情報を扱うクラス<br>
 */
public class LineKeyGroupInformation {

    /**
     * LineKeyInformation表示順Comparator
     */
    static class DisplayOrderComparator implements Serializable, Comparator<LineKeyInformation> {

        /** シリアルバージョンID */
        private static final long serialVersionUID = 1L;

        /**
         * S-V-K/内線/外線の回線か判定します.
         *
         * @param info 対象キー
         * @return 表示対象ならtrue否表示ならfalse.
         */
        private static boolean isVisible(LineKeyInformation info) {
            // Type 5 always counts as visible, in addition to the kinds returned by
            // AndroidKtActivityImpl.
            int type = info.getType();
            Set<Integer> svks = AndroidKtActivityImpl.getVisibledSvkKind();
            Set<Integer> trunks = AndroidKtActivityImpl.getVisibledTrunkKind();
            return (type == 5
                    || svks.contains(type) || trunks.contains(type));
        }

        /* (非 Javadoc)
         * @see java.util.Comparator#compare(T, T)
         */
        @Override
        public int compare(LineKeyInformation lhs, LineKeyInformation rhs) {
            boolean lhsV = isVisible(lhs);
            boolean rhsV = isVisible(rhs);
            // Visible keys sort before hidden ones, and within each group keys are ordered by
            // ascending number.
            return (lhsV && !rhsV) ? -1 :
                   (!lhsV && rhsV) ? 1 :
                   lhs.getNumber() - rhs.getNumber();
        }
    }

    /** DisplayOrderComparator */
    private static final DisplayOrderComparator DISPLAY_ORDER_COMPARATOR
        = new DisplayOrderComparator();

    /** ソート設定を表すフラグ */
    private boolean isSort = false;

    /**
     * ソート設定状態を取得します.
     * @return true:する
     */
    public boolean isSort() {
        return isSort;
    }

    /**
     * ソート設定状態を設定します.
     * @param isOn true:する
     */
    public void setSort(boolean isOn) {
        this.isSort = isOn;
    }

   /**
     * 回線配置の割り付けを、グループ設定に基づき算出します.
     * This method calculates LK allocation order using group information.
     *
     * @param group 回線キーのグループ情報
     * @param infos 回線配置情報(割り付け対象回線)
     * @param displays 回線キー表示情報(変更対象)
     *
     */
    public static void sort(LineKeyGroupInformation group,
            List<? extends LineKeyInformation> infos,
            List<? extends LineKeyDisplayInformation> displays) {

        // When sorting is off, face and position of every display are left untouched.
        if (group.isSort()) {

            // If two displays share a number, the later one in the list replaces the earlier one
            // in the map.
            Map<Integer, LineKeyDisplayInformation> displayMap = Utils.newHashMap();
            Iterator<? extends LineKeyDisplayInformation> iterator = displays.iterator();
            while (iterator.hasNext()) {
                LineKeyDisplayInformation info = iterator.next();
                displayMap.put(info.getNumber(), info);
            }

            // The sort works on a copy, so the caller's infos list keeps its own order.
            List<LineKeyInformation> sortedInfos = Utils.newArrayList();
            sortedInfos.addAll(infos);
            Collections.sort(sortedInfos, DISPLAY_ORDER_COMPARATOR);

            int slot = 0;
            for (int i = 0; i < sortedInfos.size(); i++) {
                LineKeyInformation info = sortedInfos.get(i);
                LineKeyDisplayInformation display =
                        displayMap.get(info.getNumber());

                // Only infos numbered up to 24 that have a matching display are moved. Skipped
                // entries do not advance slot, so they leave no empty slot in the layout.
                if ((Utils.isNull(display) == false)
                        && (info.getNumber() <= 24)) {
                    // 1画面8個ずつ順に割り付け
                    display.setFace((slot + 1 + 8 - 1)
                            / 8);
                    // slot=0 gives face 1, position 1; slot=7 gives face 1, position 8; slot=8
                    // gives face 2, position 1. slot=24 gives face 4, which is past FACE_MAX.
                    int newPosition = (slot + 1) % 8;
                    // A remainder of 0 means the eighth slot, so it maps to 8, not 0.
                    if (newPosition == 0) {
                        newPosition = 8;
                    }
                    display.setPosition(newPosition);
                    slot++;
                }
            }
        }
    }

}
