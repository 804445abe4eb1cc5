package jp.co.renviza.kt.bean;

import jp.co.renviza.kt.util.Range;

/**
 * ラインキー情報（システムデータで与えられるキー定義、テーブル linekey）.
 */
public class LineKeyInformation {

    /** ラインキー番号(最小値): 0 is the extension key (BasicKeyType.valueOf(0)), as the incoming-sound screens pass it */
    private static final int NUMBER_MIN = 0;
    /** ラインキー番号(最大値): the DB seed and BasicKeyType.LINE_KEY_01..40 */
    private static final int NUMBER_MAX = 40;

    /** ラインキー番号 */
    private int number = 0;
    /** ラインキー種別 */
    private int type = 0;
    /** パラメータその１ */
    private int parameter1 = 0;
    /** パラメータその２ */
    private int parameter2 = 0;
    /** 表示名称 */
    private String name = "";

    /**
     * ラインキー番号を確認します.
     * @param number ラインキー番号
     * @throws IllegalArgumentException 0 から 40 の範囲外の場合
     */
    public static void checkLinekeyNo(int number) {
        if (!Range.contains(NUMBER_MIN, NUMBER_MAX, number)) {
            throw new IllegalArgumentException("linekey number " + number);
        }
    }

    /**
     * ラインキー番号を取得します.
     * @return ラインキー番号
     */
    public int getNumber() {
        return number;
    }

    /**
     * ラインキー番号を設定します.
     * @param number ラインキー番号
     */
    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * ラインキー種別を取得します.
     * @return ラインキー種別
     */
    public int getType() {
        return type;
    }

    /**
     * ラインキー種別を設定します.
     * @param type ラインキー種別
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * パラメータその１を取得します.
     * @return パラメータその１
     */
    public int getParameter1() {
        return parameter1;
    }

    /**
     * パラメータその１を設定します.
     * @param parameter1 パラメータその１
     */
    public void setParameter1(int parameter1) {
        this.parameter1 = parameter1;
    }

    /**
     * パラメータその２を取得します.
     * @return パラメータその２
     */
    public int getParameter2() {
        return parameter2;
    }

    /**
     * パラメータその２を設定します.
     * @param parameter2 パラメータその２
     */
    public void setParameter2(int parameter2) {
        this.parameter2 = parameter2;
    }

    /**
     * 表示名称を取得します.
     * @return 表示名称
     */
    public String getName() {
        return name;
    }

    /**
     * 表示名称を設定します.
     * @param name 表示名称
     */
    public void setName(String name) {
        this.name = name;
    }
}
