package jp.co.renviza.kt.bean;

import java.io.UnsupportedEncodingException;

import jp.co.renviza.kt.util.Range;
import jp.co.renviza.kt.util.Utils;

/**
 * 回線キー表示情報<br>
 */
public class LineKeyDisplayInformation {

    /** 対象番号未指定を表す値 */
    public static final int NUMBER_UNSPECIFIED = 0;
    /** 画面最小値 */
    public static final int FACE_MIN = 1;
    /** 画面最大値 */
    public static final int FACE_MAX = 3;
    /** 未指定 */
    public static final int FACE_UNSPECIFIED = 0;
    /** 表示位置最大値 */
    public static final int POSITION_MAX = 8;
    /** 表示位置最小値 */
    public static final int POSITION_MIN = 1;
    /** 未指定 */
    public static final int POSITION_UNSPECIFIED = 0;
    /** 回線表示名サイズ(最小値) */
    public static final int NAME_SIZE_MIN = 0;
    /** 回線表示名サイズ(最大値) */
    public static final int NAME_SIZE_MAX = 20;

    /** おまかせ回線番号 */
    private int number = NUMBER_UNSPECIFIED;

    /** 回線表示名 */
    private String name = "";

    /** 画面番号 */
    private int face = FACE_UNSPECIFIED;

    /** 表示位置 */
    private int position = POSITION_UNSPECIFIED;

    /** 非表示状態 */
    private boolean isInvisible = true;

    /**
     * おまかせ回線番号を取得します.
     * @return おまかせ回線番号
     */
    public int getNumber() {
        return number;
    }

    /**
     * おまかせ回線番号を設定します.
     * @param number おまかせ回線番号
     */
    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * 回線表示名を取得します.
     * @return 回線表示名
     */
    public String getName() {
        return name;
    }

    /**
     * 回線表示名を設定します.
     * @param name 回線表示名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 画面番号を取得します.
     * @return 画面番号
     */
    public int getFace() {
        return face;
    }

    /**
     * 画面番号を設定します.
     * @param face 画面番号
     */
    public void setFace(int face) {
        this.face = face;
    }

    /**
     * 表示位置を取得します.
     * @return 表示位置
     */
    public int getPosition() {
        return position;
    }

    /**
     * 表示位置を設定します.
     * @param position 表示位置
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 非表示状態を取得します.
     * @return true：非表示
     */
    public boolean isInvisible() {
        // Defaults to true, so a new entry stays hidden until setInvisible(false) is called.
        return isInvisible;
    }

    /**
     * 非表示状態を設定します.
     * @param isInvisible true：非表示
     */
    public void setInvisible(boolean isInvisible) {
        this.isInvisible = isInvisible;
    }

    /**
     * 回線番号に対する初期回線名を取得します.
     * @param number 回線番号
     * @return 初期回線名
     */
    public static String getInitialLkName(int number) {
        // Zero-pads to two digits: 3 gives "LK03" and 12 gives "LK12". Three digits stay as they
        // are, so 100 gives "LK100".
        return String.format("LK%02d", number);
    }

    /**
     * 各設定値が妥当であればtrue. <br>
     *
     * おまかせ回線番号、表示名長さ、画面番号、表示位置を確認.<br>
     * 画面番号と表示位置は範囲チェックのみです.<br>
     *
     * @param display 回線キー表示情報
     * @return true：妥当
     */
    public static boolean isValidate(LineKeyDisplayInformation display) {
        boolean isValidate = false;

        // Only numbers 1 to 24 pass, so the default NUMBER_UNSPECIFIED (0) always fails.
        if (Range.contains(1, 24, display.number)) {

            try {
                // The name limit counts Shift_JIS bytes, not characters: ten double-byte
                // characters take 20 bytes and just fit. A null name fails. Face and position are
                // range checked only, so two displays sharing one slot are not detected.
                if (Utils.isNull(display.name) == false
                        && display.name.getBytes("SJIS").length <= NAME_SIZE_MAX
                        && Range.contains(FACE_MIN, FACE_MAX, display.face)
                        && Range.contains(POSITION_MIN, POSITION_MAX, display.position)) {
                    isValidate = true;
                }
            } catch (UnsupportedEncodingException e) {
                // SJIS非対応時は妥当でないものとする
            }
        }
        return isValidate;
    }
}
