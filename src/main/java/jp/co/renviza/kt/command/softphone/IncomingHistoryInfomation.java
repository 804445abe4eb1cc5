/*
 * Decodes an incoming call history record into a timestamp, line kind, answer kind, dial string,
 * remote name and call ID; encoding is not supported. After the ignored 2-byte length, the creator
 * reads 6 timestamp bytes, a 4-byte call ID, a 2-byte line kind, 2 skipped bytes, a 2-byte answer
 * kind, a 32-byte dial field and a 20-byte name, 68 bytes in all. Dial bytes go through the shared
 * dial code table and the name is decoded as Shift_JIS, by the same steps as the outgoing history
 * creator.
 */
package jp.co.renviza.kt.command.softphone;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.NxDialCode;
import jp.co.renviza.kt.command.alphanx.NullInstruction;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 着信履歴情報受信のクラスです。
 */
public class IncomingHistoryInfomation implements Instruction {
    /** 日時を設定 */
    private Date date = null;
    /** 着信した回線の種別 */
    private int historDataKind = 0;
    /** 応答種別 */
    private int answerKind = 0;
    /** 相手の電話番号を保持させる。 */
    private String callDial = "";
    /** 相手方の名前を保持させる。 */
    private String callName = "";
    /** コールIDを保持させる。 */
    private int callId = 0;
    
    /**
     * 着信履歴情報受信のコンストラクタです。
     * 
     */
    public IncomingHistoryInfomation
            (Date date, int historDataKind, int answerKind, String callDial, String callName, int callId) {
        //各値を初期化
        this.date = date;
        this.historDataKind = historDataKind;
        this.answerKind = answerKind;
        this.callDial = callDial;
        this.callName = callName;
        this.callId = callId;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ByteBuffer toByteBuffer(ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * 日付情報を取得する。
     * 
     * @return 着信の日時を表すDate型の値。
     */
    public Date getDate(){
        return this.date;
    }
    
    /**
     * 応答種別を取得する。
     * 
     * @return 応答種別を表すint型の値。
     */
    public int getAnswerKind(){
        return this.answerKind;
    }
    
    /**
     * 回線種別を取得する。
     * 
     * @return 種別を表すint型の値。
     */
    public int getLineKind(){
        // Returns the kind read just after the call ID, which the creator stores as the line kind.
        return this.historDataKind;
    }
    
    /**
     * 電話番号を取得する。
     * 
     * @return 相手先ダイヤル情報が入る。
     */
    public String getCallDial(){
        return this.callDial;
    }
    
    /**
     * 相手名を取得する。
     * 
     * @return リモート名が入る。
     */
    public String getCallName(){
        return this.callName;
    }
    
    /**
     * コールIDを取得する。
     * 
     * @return コールIDが入る。
     */
    public int getCallId(){
        // The call ID is signed, read with getInt, so values at or above 0x80000000 come back
        // negative.
        return this.callId;
    }
    
    /**
     * {@link IncomingHistoryInfomation}を{@link ByteBuffer}から生成するオブジェクトの定義です。
     */
    public static class Creator implements Instruction.Creator {
        
        /**
         * ログに出力するメッセージ定義です。<br>
         */
        private static final String LOG_INVALID_DIAL_CODE = "ダイヤルコードが不当です。";
        
        /**
         * ログに出力するメッセージ定義です。<br>
         */
        private static final String LOG_UNSUPPORTED_ENCODING = "文字のエンコーディングがサポートされていません。";
        
        /**
         * {@inheritDoc}
         */
        @Override
        public Instruction create(ByteBuffer buffer) throws UnsupportedEncodingException {
            //指示長の取得
            buffer.getShort();
            //日付・時刻指定の値を取得し、Calender型に変換する。
            //Calenderのフィールド範囲に合わせて、タイムスタンプの各値を補正する。
            int year =buffer.get() & 0xFF;
            int month = buffer.get() & 0xFF;
            int day = buffer.get() & 0xFF;
            int hour = buffer.get() & 0xFF;
            int minut = buffer.get() & 0xFF;
            int second = buffer.get() & 0xFF;
            //リモート番号名の、仮の配列を用意
            byte[] callName = new byte[20];
            //コールIDの取得
            int callId = buffer.getInt();
            //着信した回線種別を仮定数
            int historDataKind = buffer.getShort() & 0xFFFF;
            //未使用の2バイトを読み飛ばす
            buffer.getShort();
            //応答種別の取得
            int answerKind = buffer.getShort() & 0xFFFF;
            //ダイヤルデータの仮配列を用意
            byte[] dialField = new byte[0x20];
            // The call ID sits between the timestamp and the line kind, unlike the outgoing
            // record, which has neither a call ID nor an answer kind.
            buffer.get(dialField, 0, 32);
            //リモート名の取得
            buffer.get(callName);
            //calenderのインスタンスを生成して、タイムスタンプの情報を格納。
            Calendar calender = Calendar.getInstance();
            //calenderのfield範囲に合わせるための補正を入れる
            calender.set((year + 2000), (month - 1), day, hour, minut, second);
            // The year byte is offset by 2000 and the 1-based month lowered by 1 for Calendar; the
            // default time zone applies.
            Date date = calender.getTime();
            
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < dialField.length; i++){
                
                //バイトデータを変換せずに、コードとして使用。
                int dialCodeValue = dialField[i] & 0xFF;
                
                // Bytes equal to 0x20 are passed over; any other byte missing from the table
                // rejects the record with a warning and the null instruction.
                if(dialCodeValue != 0x20){
                    if(!(NxDialCode.getDialCodeMap().containsKey(dialCodeValue))){
                        //kt.command.softphoneロガーを保持する。細分化は固定とする。
                        LoggerManager.getLogger("kt.command.softphone").warning(LOG_INVALID_DIAL_CODE);
                        return NullInstruction.getInstance();
                    }
                    
                    // The first code mapped to the string NULL ends the dial string.
                    if(NxDialCode.getDialCodeMap().get(dialCodeValue).equals("NULL")){
                        break;
                    }
                    
                    sb.append(NxDialCode.getDialCodeMap().get(dialCodeValue));
                }
            }
            
            //ダイヤルの情報を保持するための、String変数を宣言
            String callDial = sb.toString();
            
            //リモート名の文字データ変換処理
            String callNameString;
            
            try {
                // All 20 name bytes are decoded, with no cut at a terminator.
                callNameString = new String(callName, "SJIS");
            } catch(UnsupportedEncodingException e) {
                //kt.command.softphoneロガーを保持する。細分化は固定とする。
                LoggerManager.getLogger("kt.command.softphone").warning(LOG_UNSUPPORTED_ENCODING);
                // Here an unsupported charset is logged and then thrown to the caller as a new
                // exception, whereas the outgoing history creator returns the null instruction.
                throw new UnsupportedEncodingException();
            }
            
            // Answer kind and line kind are unsigned 16-bit values, 0 to 65535.
            return new IncomingHistoryInfomation(
                    date, historDataKind, answerKind, callDial, callNameString, callId);
        }
    }
}
