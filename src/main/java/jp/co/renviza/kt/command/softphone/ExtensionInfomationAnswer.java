/*
 * Decodes an extension information reply into a result code, an extension number, a user name and
 * an IP address string; encoding is not supported. After the ignored 2-byte length, the creator
 * reads a 2-byte unsigned result, 4 bytes of packed BCD digits, a 16-byte Shift_JIS name and 4
 * address bytes, then turns each part into text. Its BCD table is the reverse of the one the
 * request side uses to pack digits.
 */
package jp.co.renviza.kt.command.softphone;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alphanx.NullInstruction;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 内線情報応答です。<br>
 */
public class ExtensionInfomationAnswer implements Instruction {
	
	/** 正否レスポンスを表す。 */
	private int result = 0;
	/** 内線情報を表す */
	private String extensionNumber = "";
	/** 相手先を表す。  */
	private String extensionName = "";
	/** IPアドレスを表す。 */
	private String ipAddress = "";
	
	/**
	 * 内線情報応答です。<br>
	 * @param result 応答コード
	 * @param extensionNumber 内線番号
	 * @param extensionName ユーザ名
	 * @param ipAddress IPアドレス
	 */
	public ExtensionInfomationAnswer(
			int result, 
			String extensionNumber, 
			String extensionName, 
			String ipAddress)
	{
		//各値を初期化
		this.result = result;
		this.extensionNumber = extensionNumber;
		this.extensionName = extensionName;
		this.ipAddress = ipAddress;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ByteBuffer toByteBuffer(ByteBuffer buffer){
		throw new UnsupportedOperationException();
	}
	
	/**
     * 正否レスポンスを取得する。
     * 
     * @return 正否レスポンスを表すint型の値。
     */
    public int getResult() {
        return result;
    }
    
    /**
     * 内線情報を取得する。
     * 
     * @return 内線情報を表すString型の値。
     */
    public String getExtensionNumber(){
    	return extensionNumber;
    }
    
    /**
     * 相手先を取得する。
     * 
     * @return 相手先を表すString型の値。
     */
    public String getExtensionName(){
    	return extensionName;
    }
    
    /**
     * IPアドレスを取得する。
     * 
     * @return IPアドレスを表すString型の値。
     */
    public String getIpAddress(){
    	return ipAddress;
    }
    
    /**
     * <p>
     * {@link ExtensionInfomationAnswer}を{@link ByteBuffer}から生成するオブジェクトの定義です。
     * </p>
     */
    public static class Creator implements Instruction.Creator {
    	 /**
         * ログに出力するメッセージ定義です。<br>
         */
        private static final String LOG_UNSUPPORTED_ENCODING = "文字のエンコーディングがサポートされていません。";
        
    	/**
    	 * BCD変換表を表す定数(各BCD値に対しての文字を格納)
    	 */
		private static final Map<Integer, String> BCD_MAP = new HashMap<Integer, String>();
		
		/**
		 * BCD変換のテーブルを格納を表すstaticブロック
		 */
        static {
			// Nibble 0 has no entry, so zero nibbles are dropped as padding while the digit 0
			// travels as 0xA; nibbles 0xD to 0xF are dropped as well.
			BCD_MAP.put(0x1, "1");BCD_MAP.put(0x2, "2");BCD_MAP.put(0x3, "3");
			BCD_MAP.put(0x4, "4");BCD_MAP.put(0x5, "5");BCD_MAP.put(0x6, "6");
			BCD_MAP.put(0x7, "7");BCD_MAP.put(0x8, "8");BCD_MAP.put(0x9, "9");
			BCD_MAP.put(0xA, "0");BCD_MAP.put(0xB, "*");BCD_MAP.put(0xC, "#");
		}
    	
        /**
         * {@inheritDoc}
         */
        @Override
        public Instruction create(ByteBuffer buffer) throws UnsupportedEncodingException {
        	//指示長の取得
        	buffer.getShort();
            //正否レスポンス情報の取得
            int result = buffer.getShort() & 0xFFFF;
            //ワークデータの容量を指定する。
            byte[] getExtNo = new byte[4];
            byte[] extNameTemp = new byte[16];
            byte[] getIpAddr = new byte[4];
            buffer.get(getExtNo);
            buffer.get(extNameTemp);
            // The three reads take exactly 24 bytes in record order; a shorter buffer fails with
            // BufferUnderflowException.
            buffer.get(getIpAddr);
            
			StringBuilder sb = new StringBuilder();
			int temp = 0;
			//内線番号のBCDコードを文字に変換して、文字列にセットしておく。
			for(int i = 0; i < getExtNo.length; i++){
				//上位4bit分を取得
				temp = getExtNo[i] >>> 4 & 0xF;
				//Mapに上位4bitに対応するコードがあった場合、sb変数に文字列セットを行う
				if(BCD_MAP.get(temp) != null){
					// The high nibble comes first, so each byte gives two digits in order: bytes
					// 0x12 0x3A 0x00 0x00 give 1230. The shift runs on the sign-extended int, and
					// the 0xF mask keeps only 4 bits, so a byte 0xA0 still yields 0xA.
					sb.append(BCD_MAP.get(temp));
				}
				//同様に、下位4bitに対応するコードがあった場合も同じく文字列セットを行う
				temp = getExtNo[i] & 0xF;
				if(BCD_MAP.get(temp) != null){
					sb.append(BCD_MAP.get(temp));
				}
			}
			//String型に変換処理を行う。
        	String extString = new String(sb);
        	
        	//配列から、相手先名に関するbyteデータを保持したい。
        	int extNameCount = extNameTemp.length;
        	//最初の0x00までを名前とする。
        	for(int i = 0; i < extNameTemp.length; i++){
        		// The name ends at the first zero byte; with none, all 16 bytes are used, and a
        		// zero first byte gives an empty name.
        		if(extNameTemp[i] == 0x00){
        			extNameCount = i;
        			break;
        		}
        	}
        	//取得した文字数の配列を用意。
        	byte[] extName = new byte[extNameCount];
        	//16のバイトデータからのループ回数を設定
        	for(int i = 0; i < extNameCount; i++){
        		extName[i] = extNameTemp[i];
        	}
        	
        	//内線名の文字データ変換処理
        	String nameString;
            try {
                // An unsupported charset is logged and answered with the null instruction rather
                // than thrown.
                nameString = new String(extName, "SJIS");
            } catch(UnsupportedEncodingException e) {
            	//kt.command.softphoneロガーを保持する。細分化は固定とする。
            	LoggerManager.getLogger("kt.command.softphone").warning(LOG_UNSUPPORTED_ENCODING);
                return NullInstruction.getInstance();
            }
            
            // IPアドレスのbyteデータをString型に変換
            StringBuilder ipAddrSb = new StringBuilder();
            
            // Each byte is written unsigned, so 0xFF prints as 255 rather than -1, and dots go
            // only between the four values, none after the last.
            for(int i = 0; i < getIpAddr.length; i++){
            	//符号無に変換して、文字列にセット
            	ipAddrSb.append(getIpAddr[i] & 0xFF);
            	
            	if(i < (getIpAddr.length - 1)){
            		ipAddrSb.append(".");
            	}
            }
            
            // StringBuilder型をString型に変換
            String ipAddr = new String(ipAddrSb);
        	
        	// The result is passed on unsigned and is not checked here.
        	return new ExtensionInfomationAnswer(result, extString, nameString, ipAddr);
        }
    }
}
