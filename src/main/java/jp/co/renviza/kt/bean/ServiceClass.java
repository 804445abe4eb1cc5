package jp.co.renviza.kt.bean;

/**
 * サービスクラス情報.<br>
 */
public class ServiceClass {

    /** 同時通話不可を示す値 */
    public static final int CONFERENCE_CALL_DENY = 0;
    /** 同時通話可を示す値 */
    public static final int CONFERENCE_CALL_ALLOW = 1;

    /** 同時通話許否 */
    private int conferenceCall = CONFERENCE_CALL_ALLOW;

    /**
     * 同時通話許否を取得します.
     * @return 同時通話許否 CONFERENCE_CALL_ALLOW / CONFERENCE_CALL_DENY
     */
    public int getConferenceCall() {
        // Defaults to CONFERENCE_CALL_ALLOW (1). The setter accepts any int, not only the two
        // constants.
        return conferenceCall;
    }

    /**
     * 同時通話許否を設定します.
     * @param conferenceCall 同時通話許否
     */
    public void setConferenceCall(int conferenceCall) {
        this.conferenceCall = conferenceCall;
    }
}
