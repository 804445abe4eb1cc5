/*
 * Builds and refreshes quick button groups laid out on a CellLayout grid. A group is one column of
 * 2n+1 rows: an icon in row 0, then n buttons that each span two rows from row 1. The group is
 * tagged with the QuickButton that gives its position and size. Every button is tagged with its
 * index, which update uses to find it again, and a click on any leaf view of a button is passed to
 * the OnClickListener with that index and the QuickButton. The history variants turn call
 * histories into content and date rows, padded to the button's row span.
 */
package jp.co.renviza.kt.ui.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.bean.QuickButton;
import jp.co.renviza.kt.ui.view.CellLayout;
import jp.co.renviza.kt.util.Utils;

/** クイックボタン生成クラス */
class QuickButtonMaker {

    /** クイックボタンのクリックリスナー. */
    interface OnClickListener {
        /**
         * index is the position of the pressed button in its group, starting at 0 for the first
         * button below the icon.
         */
        void onClick(int index, QuickButton quickButton);
    }

    /**
     * 全ての子のViewにクリックリスナーを追加します.
     * @param listener クリックリスナー
     * @param view 対象のView
     */
    static void setOnClickListenerAll(
            View.OnClickListener listener, View view) {
        // Recursion reaches every leaf view and skips null children; ViewGroups themselves get no
        // listener.
        if (!ViewGroup.class.isInstance(view)) {
            view.setOnClickListener(listener);

        } else {
            ViewGroup group = ViewGroup.class.cast(view);
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child != null) {
                    setOnClickListenerAll(listener, child);
                }
            }
        }
    }

    /** アクティビティ. */
    private Activity activity = null;
    /** クリックリスナー. */
    private OnClickListener onClickListener = null;

    /** コンストラクタ. */
    QuickButtonMaker(Activity activity, OnClickListener onClickListener) {
        this.activity = activity;
        this.onClickListener = onClickListener;
    }

    /**
     * レイアウトインフレータを取得します.
     * @return レイアウトインフレータ
     */
    LayoutInflater getLayoutInflater() {
        return activity.getLayoutInflater();
    }

    CellLayout newDefaultQuickGroup(QuickButton quickButton,
            ViewGroup container, int icon) {
        // Delegates to newQuickSingle with the quick_button layout and the QuickButton's own name
        // as content.
        return newQuickSingle(quickButton, container,
                icon,
                R.layout.quick_button, quickButton.getName());
    }

    CellLayout newHistoryQuickButton(
            QuickButton quickButton, ViewGroup container, int icon,
            List<? extends CallHistory> callHistories) {

        List<String> content = Utils.newArrayList();
        List<String> addInfo = Utils.newArrayList();
        for (CallHistory history : callHistories) {
            // The name is shown unless it is blank after trimming, in which case the dial is shown
            // instead; getName() must not return null because it is always trimmed.
            content.add(!Utils.isNullOrEmpty(history.getName().trim())
                    ? history.getName() : history.getDial());
            addInfo.add(history.getDate());
        }
        // Padding reaches rowSpan, so rowSpan 3 with one history gives content [name, "", ""] and
        // three layouts. Histories beyond rowSpan stay in the lists, but newQuickGroup reads only
        // as many entries as there are layouts.
        for (int i = content.size(); i < quickButton.getRowSpan(); i++) {
            content.add("");
            addInfo.add("");
        }
        int[] layouts = new int[quickButton.getRowSpan()];
        Arrays.fill(layouts, R.layout.quick_button_call_history);

        return newQuickGroup(
                quickButton, container, icon,
                layouts,
                content,
                addInfo);
    }

    /**
     * クイックボタンを作成します.
     * @param container 親ViewGroup
     * @param quickButton クイックボタン
     * @param content コンテンツ
     * @return クイックボタンView
     */
    CellLayout newQuickButton(ViewGroup container, int quickButton,
            String content) {
        return newQuickButton(container, quickButton, content, "");
    }

    /**
     * クイックボタンを作成します.
     * @param container 親ViewGroup
     * @param quickButton クイックボタン
     * @param content コンテンツ
     * @param addInfo 付加情報内容
     * @return クイックボタンView
     */
    CellLayout newQuickButton(ViewGroup container, int quickButton,
            String content, String addInfo) {
        // Inflated against container without attaching, so the caller adds it with its own layout
        // params.
        CellLayout button = (CellLayout) getLayoutInflater().inflate(
                quickButton, container, false);

        // コンテンツ表記を編集
        TextView contentView =
            (TextView) button.findViewById(R.id.quick_button_content);
        // Layouts without the content or additional-information TextView are accepted; the missing
        // text is skipped.
        if (contentView != null) {
            contentView.setText(content);
        }

        // 付加情報表示を編集
        TextView addInfoView =
            (TextView) button.findViewById(
                    R.id.quick_button_additional_information);
        if (addInfoView != null) {
            addInfoView.setText(addInfo);
        }

        return button;
    }

    CellLayout newQuickGroup(QuickButton quickButton,
            ViewGroup container, int icon,
            int[] quickButtons,
            List<String> contents) {

        // One empty additional-information string is supplied per layout, so both lists match
        // quickButtons in length.
        return newQuickGroup(quickButton,
                container,
                icon,
                quickButtons,
                contents,
                Collections.nCopies(quickButtons.length, ""));
    }

    /**
     * クイックボタングループを生成します.
     * @param quickButton クイックボタン情報
     * @param container コンテナ
     * @param icon アイコン
     * @param quickButtons クイックボタンレイアウトのリソースID
     * @param contents コンテンツ
     * @param addInfos 付加情報
     * @return クイックボタングループ
     */
    CellLayout newQuickGroup(QuickButton quickButton,
            ViewGroup container, int icon,
            int[] quickButtons,
            List<String> contents,
            List<String> addInfos) {
        CellLayout group = (CellLayout) getLayoutInflater().inflate(
                R.layout.quick_button_group, container, false);

        // One row for the icon plus two per button: 3 buttons give 7 rows, with the buttons at
        // rows 1, 3 and 5.
        group.changeSize(1, quickButtons.length * 2 + 1);
        // The group's tag is a QuickButton and the buttons get Integer tags below, so lookups by
        // index tag do not match the group itself.
        group.setTag(quickButton);

        CellLayout.LayoutParams groupParams =
            (CellLayout.LayoutParams) group.getLayoutParams();
        // Position and span on the parent grid are copied from the QuickButton.
        groupParams.columnIndex = quickButton.getColumn();
        groupParams.columnSpan = quickButton.getColumnSpan();
        groupParams.rowIndex = quickButton.getRow();
        groupParams.rowSpan = quickButton.getRowSpan();
        group.setLayoutParams(groupParams);

        ImageButton iconButton =
            (ImageButton) getLayoutInflater().inflate(
                    R.layout.quick_button_icon, group, false);
        iconButton.setImageResource(icon);
        CellLayout.LayoutParams iconParams =
            (CellLayout.LayoutParams) iconButton.getLayoutParams();
        // The icon always sits in row 0 of the group.
        iconParams.rowIndex = 0;
        group.addView(iconButton, iconParams);

        int rowIndex = 1;

        // contents and addInfos must hold at least quickButtons.length entries; extra entries are
        // ignored.
        for (int i = 0; i < quickButtons.length; i++) {
            final int quick = quickButtons[i];

            CellLayout button = newQuickButton(
                container, quick, contents.get(i), addInfos.get(i));

            // Copied into a final local so each listener reports its own button's index.
            final int buttonIndex = i;
            View.OnClickListener onClickListener =
                new View.OnClickListener() {
                    public void onClick(View v) {
                        QuickButtonMaker.this.onClickListener.onClick(
                                buttonIndex, quickButton);
                    }
                };
            setOnClickListenerAll(onClickListener, button);
            // update finds this button again through this index tag with findViewWithTag.
            button.setTag(i);

            CellLayout.LayoutParams params =
                (CellLayout.LayoutParams) button.getLayoutParams();
            params.rowIndex = rowIndex;
            params.rowSpan = 2;
            group.addView(button, params);

            rowIndex += 2;
        }

        return group;
    }

    CellLayout newQuickSingle(
            QuickButton quickButton, ViewGroup container, int icon,
            int quickButtonLayout, String content) {

        // A one-button group; the two newQuickSingle overloads differ only in whether the
        // additional information is empty or supplied.
        return newQuickGroup(
                quickButton,
                container,
                icon,
                new int[] {quickButtonLayout},
                Collections.singletonList(content),
                Collections.singletonList(""));
    }

    CellLayout newQuickSingle(
            QuickButton quickButton, ViewGroup container, int icon,
            int quickButtonLayout, String content, String addInfo) {

        return newQuickGroup(
                quickButton,
                container,
                icon,
                new int[] {quickButtonLayout},
                Collections.singletonList(content),
                Collections.singletonList(addInfo));
    }

    void updateSingle(
            QuickButton quickButton, CellLayout quickGroup, String content) {
        // Replaces the first button's content and clears its additional information.
        update(
                quickButton,
                quickGroup,
                Collections.singletonList(content),
                Collections.singletonList(""));
    }

    /**
     * Resets the first button's content to the QuickButton's own name.
     */
    void updateDefault(QuickButton quickButton, CellLayout quickGroup) {
        update(
                quickButton,
                quickGroup,
                Collections.singletonList(quickButton.getName()),
                Collections.singletonList(""));
    }

    /**
     * クイックボタングループを更新します.
     * @param quickButton クイックボタン情報
     * @param group クイックボタングループ
     * @param contents コンテンツ
     * @param addInfo 付加情報
     */
    void update(QuickButton quickButton, CellLayout group,
            List<String> contents,
            List<String> addInfo) {

        // The row count is recomputed as rowSpan × 2 + 1, which assumes one button per unit of row
        // span.
        group.changeSize(1, quickButton.getRowSpan() * 2 + 1);
        group.setTag(quickButton);

        CellLayout.LayoutParams groupParams =
            (CellLayout.LayoutParams) group.getLayoutParams();
        groupParams.columnIndex = quickButton.getColumn();
        groupParams.columnSpan = quickButton.getColumnSpan();
        groupParams.rowIndex = quickButton.getRow();
        groupParams.rowSpan = quickButton.getRowSpan();

        List<View> removeViews = Utils.newArrayList();
        // The children are the icon plus the buttons, so the button count is childCount − 1, and
        // buttons with index rowSpan and above are removed. With 4 buttons and rowSpan 2, children
        // 3 and 4 go. They are collected first because removing inside the loop would shift the
        // child indexes. update adds no buttons, so a larger rowSpan leaves rows with no button.
        int currentButtonSize = group.getChildCount() - 1;
        for (int i = quickButton.getRowSpan(); i < currentButtonSize; i++) {
            View child = group.getChildAt(i + 1);
            if (child != null) {
                removeViews.add(child);
            }
        }
        for (View child : removeViews) {
            group.removeView(child);
        }

        // コンテントを編集
        for (int i = 0; i < contents.size(); i++) {
            View view = group.findViewWithTag(i);
            if (view != null) {

                // 電話番号表示の編集
                TextView content =
                    (TextView) view.findViewById(R.id.quick_button_content);
                if (content != null) {
                    content.setText(contents.get(i));
                }
            }
        }

        // 付加情報表示を編集
        for (int i = 0; i < addInfo.size(); i++) {
            View view = group.findViewWithTag(i);
            if (view != null) {
                TextView addInfoView =
                    (TextView) view.findViewById(
                            R.id.quick_button_additional_information);
                if (addInfoView != null) {
                    addInfoView.setText(addInfo.get(i));
                }
            }
        }

        // The parent grid is laid out again as well, because the group's span in groupParams may
        // have changed.
        ViewParent parent = group.getParent();
        if (parent != null) {
            ViewGroup.class.cast(parent).requestLayout();
            ViewGroup.class.cast(parent).invalidate();
        }

        group.requestLayout();
        group.invalidate();
    }

    /**
     * 通話履歴クイックボタンを更新します.
     * @param quickButton クイックボタン
     * @param quickGroup クイックグループ
     * @param callHistories 履歴
     */
    void updateHistoryQuickButton(QuickButton quickButton,
            CellLayout quickGroup,
            List<? extends CallHistory> callHistories) {

        List<String> content = Utils.newArrayList();
        List<String> addInfo = Utils.newArrayList();
        // As in newHistoryQuickButton, the lists are padded so rows past the last history are
        // cleared.
        for (CallHistory history : callHistories) {
            content.add(!Utils.isNullOrEmpty(history.getName().trim())
                    ? history.getName() : history.getDial());
            addInfo.add(history.getDate());
        }
        for (int i = content.size(); i < quickButton.getRowSpan(); i++) {
            content.add("");
            addInfo.add("");
        }
        // The name-or-dial and date rules of newHistoryQuickButton apply here too, but only the
        // text of existing buttons changes.
        update(quickButton,
                quickGroup,
                content,
                addInfo);
    }

}
