/*
 * Encodes an outgoing dial command. Each dial character is mapped through DIAL_CODE_MAP to a
 * one-byte code. Those codes follow a header of length, code 0x36, the Type's key as a byte, and a
 * zero time byte. Type supplies its byte value through the Mappable key. The buffer is flipped at
 * the end so it can be read from position 0.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.util.Mappable;

/**
 *  制御情報発信命令
 *
 *  Outgoing Control and Information Instruction(制御情報発信)
 *
 */
public class OrgInstrcution implements Instruction {

    /** コマンドコード */
    public static final byte CODE = 0x36;

    /** コマンドの長さ */
    private static final int COMMAND_CODE_LENGTH = 1;

    /** 発信時刻の長さ */
    private static final int OUTOGOING_TIME_LENGTH = 1;

    /** 予約 */
    private static final int RESERVE_LENGTH = 1;

    /** 種別コード */
    private Type type = null;

    /** ダイヤル */
    private String dial = "";

    /** ダイヤルコード定義 */
    private static final Map<Character, Byte> DIAL_CODE_MAP;
    static {
        DIAL_CODE_MAP = new LinkedHashMap<Character, Byte>();
        // Digit '0' is coded as 0x0A, not 0x00, so codes 0x01-0x0C cover the twelve dial
        // characters and no dial byte is ever zero.
        DIAL_CODE_MAP.put('1', (byte) 0x01);
        DIAL_CODE_MAP.put('2', (byte) 0x02);
        DIAL_CODE_MAP.put('3', (byte) 0x03);
        DIAL_CODE_MAP.put('4', (byte) 0x04);
        DIAL_CODE_MAP.put('5', (byte) 0x05);
        DIAL_CODE_MAP.put('6', (byte) 0x06);
        DIAL_CODE_MAP.put('7', (byte) 0x07);
        DIAL_CODE_MAP.put('8', (byte) 0x08);
        DIAL_CODE_MAP.put('9', (byte) 0x09);
        DIAL_CODE_MAP.put('0', (byte) 0x0A);
        DIAL_CODE_MAP.put('*', (byte) 0x0B);
        DIAL_CODE_MAP.put('#', (byte) 0x0C);
    }

    /**
     * 種別コード
     */
    public static enum Type implements Mappable<Integer> {
        /**
         * 内線通話
         */
        INTERNAL(0x00),
        /**
         * 外線発信
         */
        EXTERNAL(0x01),
        /**
         * 他PBX内線発信
         */
        PBX_INTERNAL(0x02);

        private final int value;

        private Type(int value) {
            this.value = value;
        }

        @Override
        public Integer getKey() {
            return value;
        }
    }

    /**
     * コンストラクタ
     * @param dial ダイヤル
     * @param type 種別コード
     */
    public OrgInstrcution(String dial, Type type) {
        // Both arguments must be non-null, because toByteBuffer calls dial.length() and
        // type.getKey() without checks.
        this.type = type;
        this.dial = dial;
    }

    @Override
    public ByteBuffer toByteBuffer(ByteBuffer buffer) {
        // 変換(定義外の文字以降は無視)
        byte[] bytes = new byte[this.dial.length()];
        // dialLength counts only the characters that were accepted. The array is sized to the
        // whole string, so writing into it can never overflow.
        int dialLength = 0;
        for (char c : this.dial.toCharArray()) {
            if (DIAL_CODE_MAP.containsKey(c)) {
                bytes[dialLength] = DIAL_CODE_MAP.get(c);
                ++dialLength;
            } else {
                // Encoding stops at the first character that is not mapped, so "12a3" sends only
                // 0x01 0x02 and dialLength is 2; an empty dial sends no dial bytes.
                break;
            }
        }

        // コマンド長
        int commmandLength = COMMAND_CODE_LENGTH + OUTOGOING_TIME_LENGTH + RESERVE_LENGTH + dialLength;
        // The length counts the bytes after itself. For dial "110" it is 1 + 1 + 1 + 3 = 6,
        // matching code, type, time and three dial bytes; values over 255 wrap in the byte cast.
        buffer.put((byte) commmandLength);
        // コマンドコード
        buffer.put(CODE);
        // 種別コード
        buffer.put(this.type.getKey().byteValue());
        // 発信時刻
        buffer.put((byte) 0x0);
        // ダイヤル
        buffer.put(bytes, 0, dialLength);

        ((Buffer) buffer).flip();
        return buffer;
    }
}
