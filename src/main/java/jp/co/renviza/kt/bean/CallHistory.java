package jp.co.renviza.kt.bean;

import java.io.Serializable;

/**
 * 発着信歴.<br>
 * Incoming rows live in incoming_history, outgoing rows in outgoing_history; the history id
 * carries the table (its type) and the ROWID (its value).
 */
public class CallHistory {

    /**
     * 履歴の種別.
     * <p>
     * The constant names are written to exported config files (NxConfigFileConvertor).
     */
    public enum Type {
        /** 種別なし */
        NONE,
        /** 着信履歴 */
        INCOMING,
        /** 架電履歴 */
        OUTGOING;
    }

    /**
     * 履歴の主キー（種別と ROWID）.
     * <p>
     * Mutable: the DAO rewrites the value of a caller's id in place.
     */
    public static class Id implements Serializable {

        private static final long serialVersionUID = 1L;

        /** 種別 */
        private Type type = Type.NONE;
        /** ROWID */
        private int value = 0;

        /**
         * 主キーを生成します.
         * @param type 種別
         * @param value ROWID
         * @return 主キー
         */
        public static Id valueOf(Type type, int value) {
            Id id = new Id();
            id.type = type;
            id.value = value;
            return id;
        }

        /**
         * 種別を取得します.
         * @return 種別
         */
        public Type getType() {
            return type;
        }

        /**
         * 種別を設定します.
         * @param type 種別
         */
        public void setType(Type type) {
            this.type = type;
        }

        /**
         * ROWID を取得します.
         * @return ROWID
         */
        public int getValue() {
            return value;
        }

        /**
         * ROWID を設定します.
         * @param value ROWID
         */
        public void setValue(int value) {
            this.value = value;
        }
    }

    /** 主キー */
    private Id historyId = Id.valueOf(Type.NONE, 0);
    /** 履歴種別 */
    private Type historyType = Type.NONE;
    /** データ種別 (0:内線, 1:外線, 2:PBX内線) */
    private int dataType = 0;
    /** 番号 */
    private String dial = "";
    /** 名前 */
    private String name = "";
    /** 応答種別 (0:無応答, 1:自応答, 2:他応答, 3:不在) */
    private int responseType = 0;
    /** 日時 ("yyyy/MM/dd HH:mm:ss") */
    private String date = "";
    /** Call ID (0:なし) */
    private int callId = 0;

    /**
     * 主キーを取得します.
     * @return 主キー
     */
    public Id getHistoryId() {
        return historyId;
    }

    /**
     * 主キーを設定します.
     * @param historyId 主キー
     */
    public void setHistoryId(Id historyId) {
        this.historyId = historyId;
    }

    /**
     * 履歴種別を取得します.
     * @return 履歴種別
     */
    public Type getHistoryType() {
        return historyType;
    }

    /**
     * 履歴種別を設定します.
     * @param historyType 履歴種別
     */
    public void setHistoryType(Type historyType) {
        this.historyType = historyType;
    }

    /**
     * データ種別を取得します.
     * @return データ種別
     */
    public int getDataType() {
        return dataType;
    }

    /**
     * データ種別を設定します.
     * @param dataType データ種別
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * 番号を取得します.
     * @return 番号
     */
    public String getDial() {
        return dial;
    }

    /**
     * 番号を設定します.
     * @param dial 番号
     */
    public void setDial(String dial) {
        this.dial = dial;
    }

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
     * 応答種別を取得します.
     * @return 応答種別
     */
    public int getResponseType() {
        return responseType;
    }

    /**
     * 応答種別を設定します.
     * @param responseType 応答種別
     */
    public void setResponseType(int responseType) {
        this.responseType = responseType;
    }

    /**
     * 日時を取得します.
     * @return 日時
     */
    public String getDate() {
        return date;
    }

    /**
     * 日時を設定します.
     * @param date 日時
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Call ID を取得します.
     * @return Call ID
     */
    public int getCallId() {
        return callId;
    }

    /**
     * Call ID を設定します.
     * @param callId Call ID
     */
    public void setCallId(int callId) {
        this.callId = callId;
    }
}
