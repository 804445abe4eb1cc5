/*
 * Decodes an outgoing call history record from a buffer into a timestamp, line kind, dial string
 * and remote name; encoding throws, so the object is receive-only. After the 2-byte length, which
 * is read and ignored, the creator expects 6 timestamp bytes, a 2-byte line kind, 2 skipped bytes,
 * a 32-byte dial field and a 20-byte name field, 62 bytes in all. Dial bytes are mapped through
 * the shared dial code table, and the name is decoded as Shift_JIS.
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
 * 発信履歴情報受信のクラスです。
 */
public class CallHistoryInfomation implements Instruction {
	/** 日時を設定 */
	private Date date = null;
	/** 種別を設定 */
	private int lineKind = 0;
	/** 電話番号を表す文字列 */
	private String callDial = "";
	/** リモート名を格納 */
	private String callName = "";
	
	/**
     * 発信履歴情報受信のコンストラクタです。
     * @param date 日時
     * @param lineKind 回線種別
     * @param callDial 相手先ダイヤル
     * @param callName リモート名
     */
	public CallHistoryInfomation(
			Date date, 
			int lineKind, 
			String callDial,
			String callName) 
	{
		//各値を初期化
		this.date = date;
		this.lineKind = lineKind;
		this.callDial = callDial;
		this.callName = callName;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}
	
	/**
     * 日時を取得する。
     * 
     * @return 発信の日時を表すDate型の値。
     */
	public Date getDate(){
		return date;
	}
	
	/**
     * 種別を取得する。
     * 
     * @return 種別を表すint型の値。
     */
	public int getLineKind(){
		return lineKind;
	}
	
	/**
     * 電話番号を取得する。
     * 
     * @return 相手先ダイヤル情報が入る。
     */
	public String getCallDial(){
		return callDial;
	}
	
	/**
     * 相手名を取得する。
     * 
     * @return リモート名が入る。
     */
	public String getCallName(){
		return callName;
	}

    /**
     * {@link CallHistoryInfomation}を{@link ByteBuffer}から生成するオブジェクトの定義です。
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
            //回線種別をint型の仮定数に格納
            int callLine = buffer.getShort() & 0xFFFF;
            //未使用の2バイトを読み飛ばす
            buffer.getShort();
            //ダイヤルデータの仮配列を用意
            byte[] dialField = new byte[0x20];
            // The dial field is read before the name field; the name array was allocated earlier
            // but is filled only at the next step, so the reads follow the record layout.
            buffer.get(dialField, 0, 32);
            //リモート名の取得
            buffer.get(callName);
            //calenderのインスタンスを生成して、タイムスタンプの情報を格納。
            Calendar calender = Calendar.getInstance();
            //calenderのfield範囲に合わせるための補正を入れる
            calender.set((year + 2000), (month - 1), day, hour, minut, second);
            // The year byte was offset by 2000 and the 1-based month lowered by 1 to fit
            // Calendar's 0-based months; getTime then gives the instant in the default time zone.
            Date date = calender.getTime();
            
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < dialField.length; i++){
            	
            	//バイトデータを変換せずに、コードとして使用。
            	int dialCodeValue = dialField[i] & 0xFF;
            	
            	// Bytes equal to 0x20 are skipped wherever they appear, so they never reach the
            	// code table check.
            	if(dialCodeValue != 0x20){
            		// Any other byte missing from the code table rejects the whole record, logging
            		// a warning and returning the null instruction.
            		if(!(NxDialCode.getDialCodeMap().containsKey(dialCodeValue))){
	            		//kt.command.softphoneロガーを保持する。細分化は固定とする。
	                	LoggerManager.getLogger("kt.command.softphone").warning(LOG_INVALID_DIAL_CODE);
	            		return NullInstruction.getInstance();
	            	}
	            	
	            	// A code whose table entry is the string NULL ends the dial string; later
	            	// bytes are not examined.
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
                // The whole 20-byte name field is decoded with no cut at a terminator, unlike the
                // extension name in the extension answer.
                callNameString = new String(callName, "SJIS");
            } catch(UnsupportedEncodingException e) {
            	//kt.command.softphoneロガーを保持する。細分化は固定とする。
            	LoggerManager.getLogger("kt.command.softphone").warning(LOG_UNSUPPORTED_ENCODING);
                return NullInstruction.getInstance();
            }
            
            // Line kind is kept as the unsigned 16-bit value, 0 to 65535.
            return new CallHistoryInfomation(date, callLine, callDial, callNameString);
        }
    }
}
