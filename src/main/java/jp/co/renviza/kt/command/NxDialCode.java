/*
 * Holds a fixed, read-only table that maps numeric dial codes to the text each code stands for,
 * and getDialCodeMap hands the same shared instance to every caller.
 */
package jp.co.renviza.kt.command;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.renviza.kt.common.Pause;

/**
 * NX端末のダイヤルコード定義
 */
public class NxDialCode {

    /** 数字に対する文字列表現のMAP */
    private static final Map<Integer, String> DIAL_CODE_MAP;
    static {
        final Map<Integer, String> map = new HashMap<Integer, String>();

        // Code 0 maps to the literal text NULL rather than to a null value, so looking up 0 still
        // returns a string.
        map.put(0, "NULL");
        map.put(1, "1");
        map.put(2, "2");
        map.put(3, "3");
        map.put(4, "4");
        map.put(5, "5");
        map.put(6, "6");
        map.put(7, "7");
        map.put(8, "8");
        map.put(9, "9");
        // Digit 0 is code 10, not code 0; for example, a received code of 10 shows as "0".
        map.put(10, "0");
        map.put(11, "*");
        map.put(12, "#");
        map.put(13, Pause.SEC_3.getDial());
        map.put(16, "A");
        map.put(17, "B");
        map.put(18, "C");
        map.put(19, "D");
        // Codes 241 to 249 map to pauses of 1 to 9 seconds taken from Pause, so code 13 and code
        // 243 both give the 3-second pause.
        map.put(241, Pause.SEC_1.getDial());
        map.put(242, Pause.SEC_2.getDial());
        map.put(243, Pause.SEC_3.getDial());
        map.put(244, Pause.SEC_4.getDial());
        map.put(245, Pause.SEC_5.getDial());
        map.put(246, Pause.SEC_6.getDial());
        map.put(247, Pause.SEC_7.getDial());
        map.put(248, Pause.SEC_8.getDial());
        map.put(249, Pause.SEC_9.getDial());
        // Codes that are not listed, such as 14 or 20, return null from get, and because the map
        // is unmodifiable, any attempt to change it throws.
        DIAL_CODE_MAP = Collections
                .unmodifiableMap(Collections.synchronizedMap(map));
    }

    /**
     * 数字に対する文字列表現のMAPを取得します。
     * @return 数字に対する文字列表現のMAP
     */
    public static Map<Integer, String> getDialCodeMap() {
        return DIAL_CODE_MAP;
    }

}
