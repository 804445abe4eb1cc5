/*
 * Holds one special dial entry as an analysis type, a number string and an integer parameter,
 * which start as 0, empty and 0, alongside int constants for dial function codes. Nothing here
 * ties the constants to the fields; they are plain values for other code to compare against.
 * DIAL_FUNCTION_ABSENCE_CALL_TRANSFER and DIAL_FUNCTION_ABSENCE_CALL_TRANSFER_DISABLE both hold
 * 5003, so a switch cannot use both as case labels, and an equality test on 5003 matches either.
 */
package jp.co.renviza.kt.bean;

/**
 * 特番ダイヤル.
 */
public class SpecialDial {

    /** 不在転送設定 */
    public static final int DIAL_FUNCTION_ABSENCE_CALL_TRANSFER                 = 5003;
    /** 不在転送設定解除 */
    public static final int DIAL_FUNCTION_ABSENCE_CALL_TRANSFER_DISABLE         = 5003;
    /** 着信拒否設定 */
    public static final int DIAL_FUNCTION_INCOMING_CALL_REFUSE                  = 5010;
    /** NK向け着信拒否設定 */
    public static final int DIAL_FUNCTION_INCOMING_CALL_REFUSE_FOR_NK           = 5095;
    /** 着信メロディ変更 */
    public static final int DIAL_FUNCTION_INCOMING_MELODY_CHANGE                = 5002;

    /**
     * SM口頭会議解除のダイヤルコード
     */
    public static final String DIAL_CODE_SM_ORALLY_CONFERENCE_RELEASE = "*";

    /** モード音声案内登録 */
    public static final int DIAL_FUNCTION_MODE_GUIIDANCE_REGISTER = 3095;

    /** 音声案内登録 */
    public static final int DIAL_FUNCTION_GUIIDANCE_REGISTER                    = 3105;
    /**
     * These 3000-range codes differ from one another and from the guidance and 2REG codes around
     * them (3095, 3105, 3106), so each can serve as its own case label.
     */
    public static final int DIAL_FUNCTION_PBX_EXTERNAL_OUTGOING                 = 3001;
    public static final int DIAL_FUNCTION_OUTSIDE_SERVICES_SETTING              = 3077;
    public static final int DIAL_FUNCTION_TRANSFER_LIST_SETTING                 = 3068;
    public static final int DIAL_FUNCTION_GUIIDANCE_RECORD                      = 3094;
    public static final int DIAL_FUNCTION_MAIL_NOTICE_START                     = 3088;
    public static final int DIAL_FUNCTION_MAIL_AND_2REG_NOTICE_STOP             = 3089;
    public static final int DIAL_FUNCTION_MAIL_AND_2REG_SETTING                 = 3090;
    public static final int DIAL_FUNCTION_TOKI_REGISTER                         = 3096;

    /** 2REG開始 */
    public static final int DIAL_FUNCTION_2REG_START                            = 3106;

    /** システムチャージングバージョン */
    public static final int DIAL_FUNCTION_SYSTEM_CHARGE_VERSION                 = 4008;
    /** 簡易自動再呼 */
    public static final int DIAL_FUNCTION_SIMPLE_AUTOMATIC_RECALL               = 4003;
    /** ダイヤル会議 */
    public static final int DIAL_FUNCTION_DIAL_CONFERENCE                       = 4004;
    /** 口頭会議 */
    public static final int DIAL_FUNCTION_ORALLY_CONFERENCE                     = 4005;

    /** SM不在転送設定 */
    public static final int DIAL_FUNCTION_SM_ABSENCE_CALL_TRANSFER              = 5084;
    /**
     * The SM codes 5059, 4019 and 4020 differ from their non-SM counterparts 5002, 4004 and 4005,
     * so a comparison against one set never matches the other.
     */
    public static final int DIAL_FUNCTION_SM_INCOMING_MELODY_CHANGE             = 5059;
    public static final int DIAL_FUNCTION_SM_DIAL_CONFERENCE                    = 4019;
    public static final int DIAL_FUNCTION_SM_ORALLY_CONFERENCE                  = 4020;
    /** SMシステムチャージングバージョン */
    public static final int DIAL_FUNCTION_SM_SYSTEM_CHARGE_VERSION              = 4022;

    /** TalkingMonitor用 */
    public static final int DIAL_FUNCTION_TALKING_MONITOR                       = 4023;

    /**
     * ダイヤルの分析種別.<br>
     */
    private int analyzeType = 0;

    /**
     * 番号.
     */
    private String number = "";

    /**
     * パラメータ.
     */
    private int  parameter = 0;

    /**
     * 分析種別を取得します.
     * @return analyzeType 分析種別
     */
    public int getAnalyzeType() {
        return analyzeType;
    }

    /**
     * 分析種別を設定します.
     * @param analyzeType 分析種別
     */
    public void setAnalyzeType(final int analyzeType) {
        // Stored without a range check; any int value is kept as given.
        this.analyzeType = analyzeType;
    }

    /**
     * 番号を取得します.
     * @return 番号
     */
    public String getNumber() {
        return number;
    }

    /**
     * 番号を設定します.
     * @param number 番号
     */
    public void setNumber(final String number) {
        // Stored as given, with no check for null or empty.
        this.number = number;
    }

    /**
     * パラメータを取得します.
     * @return parameter パラメータ
     */
    public int getParameter() {
        return parameter;
    }

    /**
     * パラメータを設定します.
     * @param parameter パラメータ
     */
    public void setParameter(final int parameter) {
        // Stored as given, with no range check.
        this.parameter = parameter;
    }
}
