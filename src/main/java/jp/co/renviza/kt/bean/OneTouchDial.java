package jp.co.renviza.kt.bean;

import jp.co.renviza.kt.util.Range;
import jp.co.renviza.kt.util.Utils;

/**
 * ワンタッチダイヤル.
 */
public class OneTouchDial {
    /** ワンタッチダイヤル名デフォルト */
    public static final String NAME_DEFAULT = "未登録";
    /** ワンタッチダイヤル名長さ 最小 */
    public static final int NAME_TEXT_LEN_MIN = 1;
    /** ワンタッチダイヤル名長さ 最大 */
    public static final int NAME_TEXT_LEN_MAX = 20;
    /** ワンタッチダイヤル登録番号未指定時の値 */
    public static final int REGISTRY_NUMBER_UNSPECIFIED = 0;
    /** ワンタッチダイヤル登録番号最小 */
    public static final int REGIST_NO_MIN = 1;
    /** ワンタッチダイヤル登録番号最大 */
    public static final int REGIST_NO_MAX = 8;
    /** ワンタッチダイヤルイベントデフォルト. 未登録時に使用. */
    public static final String EVENT_DEFAULT = "none:nop";
    /** ワンタッチダイヤルイベント(イベント名とイベント引数) */
    private static final String REGX_EVENT_FORMAT = "[0-9A-Za-z _]+:[0-9A-Za-z _]+";

    /** ワンタッチダイヤル表示名 */
    private String name = "";
    /** ワンタッチダイヤル発信先. イベント名:イベント引数の形式. */
    private String event = EVENT_DEFAULT;
    /** ワンタッチダイヤル遠端無応答発信待受秒数 */
    private long interval = 0;
    /** ワンタッチダイヤル表示順序 */
    private int order = 0;
    /** ワンタッチダイヤル登録番号 */
    private int registryNo = REGISTRY_NUMBER_UNSPECIFIED;

    /**
     * ワンタッチダイヤルイベントを取得します.
     * @return 発信先
     */
    public String getEvent() {
        // Starts as EVENT_DEFAULT "none:nop", which already matches the event format.
        return event;
    }

    /**
     * ワンタッチダイヤル遠端無応答発信待受秒数を取得します.
     * @return 遠端無応答発信待受秒数
     */
    public long getInterval() {
        // Any value is stored here; negative values are only rejected by isValidate.
        return interval;
    }

    /**
     * ワンタッチダイヤル表示名を取得します.
     * @return 表示名
     */
    public String getName() {
        return name;
    }

    /**
     * ワンタッチダイヤル表示順序を取得します.
     * @return 表示順序
     */
    public int getOrder() {
        return order;
    }

    /**
     * ワンタッチダイヤル登録番号を取得します.
     * @return 登録番号
     */
    public int getRegistryNo() {
        return registryNo;
    }

    /**
     * ワンタッチダイヤルイベントを設定します.
     * @param event 発信先
     */
    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * ワンタッチダイヤル遠端無応答発信待受秒数を設定します.
     * @param interval 遠端無応答発信待受秒数
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * ワンタッチダイヤル表示名を設定します.
     * @param name 表示名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * ワンタッチダイヤル表示順序を設定します.
     * @param order 表示順序
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * ワンタッチダイヤル登録番号を設定します.
     * @param registryNo 登録番号
     */
    public void setRegistryNo(int registryNo) {
        this.registryNo = registryNo;
    }

    /**
     * 各設定値が妥当であればtrue. <br>
     *
     * <li>登録番号</li>
     * <li>名前長さ</li>
     * <li>発信先(イベント)</li>
     * <li>遠端無応答発信待受秒数</li>
     * <li>表示順序</li>
     * を確認.<br>
     *
     * @param oneTouchDial ワンタッチダイヤル
     * @return true:妥当
     */
    public static boolean isValidate(OneTouchDial oneTouchDial) {
        // The name limit counts Java chars, unlike the Shift_JIS byte limit in QuickButton. The
        // event needs letters, digits, spaces or underscores on both sides of exactly one colon,
        // so "a:b:c" fails. A null name fails, but a null event throws NullPointerException. The
        // default registryNo 0 and the empty name fail, so a fresh instance is never valid.
        return Range.contains(REGIST_NO_MIN, REGIST_NO_MAX, oneTouchDial.registryNo)
                && Utils.isNullOrEmpty(oneTouchDial.name) == false
                && oneTouchDial.name.length() <= NAME_TEXT_LEN_MAX
                && oneTouchDial.event.matches(REGX_EVENT_FORMAT)
                && oneTouchDial.interval >= 0
                && oneTouchDial.order >= 0;
    }
}
