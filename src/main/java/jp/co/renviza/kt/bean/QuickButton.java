/*
 * Holds the settings of one quick button: its name, type, dial target, extension number and its
 * placement on a face as column, row and spans. Face, column, row and both spans start at -1,
 * meaning unspecified, which lies outside every range isValidate checks, so a freshly built button
 * fails validation until all five are set. isValidate and isValidateName measure the name in SJIS
 * bytes, and truncateName cuts a name to that same 20-byte limit. Equality and hashing rest on id
 * alone, so buttons with the same id compare equal whatever their other fields hold.
 */
package jp.co.renviza.kt.bean;

import java.io.UnsupportedEncodingException;
import java.util.EnumSet;

import jp.co.renviza.kt.common.QuickButtonType;
import jp.co.renviza.kt.util.Range;
import jp.co.renviza.kt.util.Utils;

/**
 * クイックボタン設定情報.
 */
public class QuickButton {

    /** 名前サイズ(最小値) */
    public static final int NAME_SIZE_MIN = 0;
    /** 名前サイズ(最大値) */
    public static final int NAME_SIZE_MAX = 20;
    /** おまかせ画面最小値 */
    public static final int FACE_MIN = 0;
    /** おまかせ画面最大値 */
    public static final int FACE_MAX = 2;
    /** おまかせ画面未指定 */
    public static final int FACE_UNSPECIFIED = -1;
    /** おまかせ列境界値 */
    public static final int COLUMN_MIN = 0;
    /** おまかせ列境界値 */
    public static final int COLUMN_MAX = 1;
    /** おまかせ列未指定 */
    public static final int COLUMN_UNSPECIFIED = -1;
    /** おまかせ行境界値 */
    public static final int ROW_MIN = 0;
    /** おまかせ行境界値 */
    public static final int ROW_MAX = 2;
    /** おまかせ行未指定 */
    public static final int ROW_UNSPECIFIED = -1;

    /** ID <data_id列>*/
    private int id = 0;
    /** 名前 */
    private String name = "";
    /** クイックボタンの種別 */
    private QuickButtonType type = QuickButtonType.NONE;
    /** 発信先 */
    private String dials = "";
    /** 表示幅 */
    private int columnSpan = COLUMN_UNSPECIFIED;
    /** 表示高さ */
    private int rowSpan = ROW_UNSPECIFIED;
    /** 画面位置 */
    private int face = FACE_UNSPECIFIED;
    /** 表示列 */
    private int column = COLUMN_UNSPECIFIED;
    /** 表示行 */
    private int row = ROW_UNSPECIFIED;
    /** 付加的に利用される番号情報(内線番号) */
    private String extensionNo = "";

    /**
     * 名前を取得します.
     * @return 名前
     */
    public String getName() {
        return name;
    }

    /**
     * 名前を設定します.
     * @param name 名前
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * クイックボタンの種別を取得します.
     * @return クイックボタンの種別
     */
    public QuickButtonType getType() {
        return type;
    }

    /**
     * クイックボタンの種別を設定します.
     * @param type クイックボタンの種別
     */
    public void setType(QuickButtonType type) {
        this.type = type;
    }

    /**
     * 発信先を取得します.<br>
     *
     * @return 発信先
     */
    public String getDials() {
        return dials;
    }

    /**
     * 発信先を設定します.
     * @param dials 発信先
     */
    public void setDials(String dials) {
        this.dials = dials;
    }

    /**
     * 表示幅を取得します.
     * @return 表示幅
     */
    public int getColumnSpan() {
        return columnSpan;
    }

    /**
     * 表示幅を設定します.
     * @param columnSpan 表示幅
     */
    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    /**
     * 表示高さを取得します.
     * @return 表示高さ
     */
    public int getRowSpan() {
        return rowSpan;
    }

    /**
     * 表示高さを設定します.
     * @param rowSpan 表示高さ
     */
    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    /**
     * 画面位置を取得します.
     * @return 画面位置
     */
    public int getFace() {
        return face;
    }

    /**
     * 画面位置を設定します.
     * @param face 画面位置
     */
    public void setFace(int face) {
        this.face = face;
    }

    /**
     * 表示列を取得します.
     * @return 表示列
     */
    public int getColumn() {
        return column;
    }

    /**
     * 表示列を設定します.
     * @param column 表示列
     */
    public void setColumn(int column) {
        this.column = column;
    }

    /**
     * 表示行を取得します.
     * @return 表示行
     */
    public int getRow() {
        return row;
    }

    /**
     * 表示行を設定します.
     * @param row 表示行
     */
    public void setRow(int row) {
        this.row = row;
    }

    /**
     * 付加的に利用される番号情報(内線番号)を取得します.
     * @return 付加的に利用される番号情報(内線番号)
     */
    public String getExtensionNo() {
        return extensionNo;
    }

    /**
     * 付加的に利用される番号情報(内線番号)を設定します.
     * @param extensionNo 付加的に利用される番号情報(内線番号)
     */
    public void setExtensionNo(String extensionNo) {
        this.extensionNo = extensionNo;
    }

    /**
     * 各設定値が妥当であればtrue. <br>
     *
     * 種別、サイズ、数値範囲、境界値を確認.<br>
     *
     * @param button クイックボタン
     * @return true:妥当
     */
    public static boolean isValidate(QuickButton button) {
        // Starts as false, so any failed check, or an encoding failure caught below, returns
        // false.
        boolean isValidate = false;
        // The name check comes first in the && chain, so getBytes is reached only after it passes.
        // EnumSet.contains returns false for a null type. Each coordinate and span must lie within
        // its range, and so must the far edge, position plus span. For example, column 1 with
        // columnSpan 1 gives 2, outside COLUMN_MIN 0 to COLUMN_MAX 1, so the button is rejected
        // even though both values pass alone.
        try {
            // nullの場合はfalse
            if (Utils.isNull(button.name) == false
                    && button.name.getBytes("SJIS").length <= NAME_SIZE_MAX
                    && EnumSet.allOf(QuickButtonType.class).contains(button.type)
                    && Range.contains(COLUMN_MIN, COLUMN_MAX, button.columnSpan)
                    && Range.contains(ROW_MIN, ROW_MAX, button.rowSpan)
                    && Range.contains(FACE_MIN, FACE_MAX, button.face)
                    && Range.contains(COLUMN_MIN, COLUMN_MAX, button.column)
                    && Range.contains(ROW_MIN, ROW_MAX, button.row)
                    && Range.contains(COLUMN_MIN, COLUMN_MAX,
                            button.column + button.columnSpan)
                    && Range.contains(ROW_MIN, ROW_MAX,
                            button.row + button.rowSpan)) {

                isValidate = true;
            }
        } catch (UnsupportedEncodingException e) {
            // SJIS非対応時は妥当でないものとする
        }

        return isValidate;
    }

    /**
     * クイックボタン名が妥当かチェックします.<br>
     *
     * サイズのみ確認.<br>
     *
     * @param name クイックボタン名
     * @return true:妥当
     */
    public static boolean isValidateName(String name) {
        // Checks only the SJIS byte length of the name, not type or placement, so it suits
        // validating a name typed on its own before it is stored.
        boolean isValidate = false;
        try {
            if (Utils.isNull(name) == false
                    && name.getBytes("SJIS").length <= NAME_SIZE_MAX) {
                isValidate = true;
            }
        } catch (UnsupportedEncodingException e) {
            // SJIS非対応時は妥当でないものとする
        }
        return isValidate;
    }

    /**
     * 名前を切り詰めます.
     * @param q QuickButton
     */
    public static void truncateName(QuickButton q) {
        // Null becomes empty before truncation, and the byte limit and encoding match those
        // isValidateName checks, so a truncated name is meant to pass that check.
        String name =
                Utils.truncate(
                        Utils.emptyIfNull(q.getName()),
                        QuickButton.NAME_SIZE_MAX, "SJIS");
        q.setName(name);
    }

    /**
     * IDを取得します.
     * @return ID
     */
    public int getId() {
        return id;
    }

    /**
     * IDを設定します.
     * @param id ID
     */
    public void setId(int id) {
        this.id = id;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only id feeds the hash, matching equals, so buttons that compare equal land in the same
        // hash bucket in sets and maps.
        result = prime * result + id;
        return result;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses instanceof rather than a class comparison, so a subclass instance with the same id
        // also compares equal.
        if (!(obj instanceof QuickButton))
            return false;
        QuickButton other = (QuickButton) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
