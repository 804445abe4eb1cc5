/*
 * Turns a four-byte incoming lamp command into a KeyInstruction. Creator unpacks a color, a key
 * kind and a light pattern from one packed byte and reads a parameter byte. It passes them through
 * the static converters toPattern, toKeyColor and toKeyType. Each converter logs and throws
 * UnsupportedOperationException on a value it does not know, and Creator turns that into the
 * shared NullInstruction. The LineLampDisplay object itself only holds the four raw values for its
 * getters, and its toByteBuffer always throws.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alphanx.NullInstruction;
import jp.co.renviza.kt.common.BasicColor;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.BasicPattern;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * ファンクションキー制御
 *
 */
public class LineLampDisplay implements Instruction {

    /** 色 */
    // 0x00     OFF, 消灯
    // 0x01     GREEN, 緑点灯
    // 0x02     RED, 赤点灯
    // 0x03     ORANGE, オレンジ点灯
    private int color = 0x0;

    /** LK種別 */
    // 0x00     NOT Installed, 未設定 (パラメータ 01h-28h)
    // 0x01     LK01-LK40 1 to 40
    // 0x02     IntercomKey0-4 1 to 5
    // 0x03     Program keyPS01-PS08 1 to 8
    // 0x04     SPF Key1-3 1 to 3
    // 0x05     Extension LK 2nd to 16th
    // 0x06     CHM0-15 1 to 16
    // 0x07     未使用
    private int lkKind = 0x0;

    /** 点灯パターン */
    // 0x00      Extinction(10) [OFF, 消灯]
    // 0x01      Lighting (80%) [ON, 点灯]
    // 0x02      Flash (50%)    [Flash, 速点滅]
    // 0x03      Slow Flash (50%)    [Slow Flash, 低速点滅]
    // 0x04      Hold (30%)    [Hold, 点滅(Offなし)]
    // 0x05      Intercom(Use) (30%)     [I-USE]
    // 0x06      Intercom(Hold) (30%)    [I-HOLD]
    // 0x07      未使用
    private int lightPattern = 0x0;

    /** パラメータ */
    private int parameter = 0x0;

    /** キーテーブル */
    private static final BasicKeyType[] KEY_TABLE = new BasicKeyType[] {
        BasicKeyType.NONE, BasicKeyType.LINE_KEY_01, BasicKeyType.LINE_KEY_02, BasicKeyType.LINE_KEY_03,
        BasicKeyType.LINE_KEY_04, BasicKeyType.LINE_KEY_05, BasicKeyType.LINE_KEY_06, BasicKeyType.LINE_KEY_07,
        BasicKeyType.LINE_KEY_08, BasicKeyType.LINE_KEY_09, BasicKeyType.LINE_KEY_10, BasicKeyType.LINE_KEY_11,
        BasicKeyType.LINE_KEY_12, BasicKeyType.LINE_KEY_13, BasicKeyType.LINE_KEY_14, BasicKeyType.LINE_KEY_15,
        BasicKeyType.LINE_KEY_16, BasicKeyType.LINE_KEY_17, BasicKeyType.LINE_KEY_18, BasicKeyType.LINE_KEY_19,
        BasicKeyType.LINE_KEY_20, BasicKeyType.LINE_KEY_21, BasicKeyType.LINE_KEY_22, BasicKeyType.LINE_KEY_23,
        BasicKeyType.LINE_KEY_24, BasicKeyType.LINE_KEY_25, BasicKeyType.LINE_KEY_26, BasicKeyType.LINE_KEY_27,
        BasicKeyType.LINE_KEY_28, BasicKeyType.LINE_KEY_29, BasicKeyType.LINE_KEY_30, BasicKeyType.LINE_KEY_31,
        BasicKeyType.LINE_KEY_32, BasicKeyType.LINE_KEY_33, BasicKeyType.LINE_KEY_34, BasicKeyType.LINE_KEY_35,
        BasicKeyType.LINE_KEY_36, BasicKeyType.LINE_KEY_37, BasicKeyType.LINE_KEY_38, BasicKeyType.LINE_KEY_39,
        BasicKeyType.LINE_KEY_40
    };


    /**
     * コンストラクタ
     * @param color 色
     * @param lkKind LK種別
     * @param lightPattern 点灯パターン
     * @param parameter パラメータ
     */
    public LineLampDisplay(int color, int lkKind, int lightPattern, int parameter) {
        // Values are stored as given, with no range checks; the static converters do all the
        // validation.
        this.color = color;
        this.lkKind = lkKind;
        this.lightPattern = lightPattern;
        this.parameter = parameter;
    }

    @Override
    public ByteBuffer toByteBuffer(ByteBuffer buffer) {
        // This command is only decoded from incoming bytes, so encoding it throws on every call.
        throw new UnsupportedOperationException();
    }

    /**
     * 色取得
     * @return 色
     */
    public int getColor() {
        return color;
    }

    /**
     * LK種別取得
     * @return LK種別
     */
    public int getLkKind() {
        return lkKind;
    }

    /**
     * 点灯パターン取得
     * @return 点灯パターン
     */
    public int getLightPattern() {
        return lightPattern;
    }

    /**
     * パラメータ取得
     * @return パラメータ
     */
    public int getPrameter() {
        return parameter;
    }

    /**
     * ファンクションキー色種別 → キー色変換
     * @param color 色
     * @return キー色
     */
    public static BasicColor toKeyColor(int color) {
        // The UNSPECIFIED start value is never returned, because every case either assigns a color
        // or throws. Creator takes the color from the top two bits, so it only passes 0-3; the
        // default case can only be reached by direct callers.
        BasicColor result = BasicColor.UNSPECIFIED;
        switch (color) {
            case 0x00:       // OFFの場合は何色を指定しても良い。
                result = BasicColor.GREEN;
                break;
            case 0x01:
                result = BasicColor.GREEN;
                break;
            case 0x02:
                result = BasicColor.RED;
                break;
            case 0x03:
                result = BasicColor.ORANGE;
                break;
            default:
                // Creator catches this exception and returns NullInstruction, so a bad color drops
                // the whole command after the warning.
                LoggerManager.getLogger("kt.ui.app").warning("\u7121\u52b9\u306a\u8272\u6307\u5b9a\u3067\u3059\u3002");
                throw new UnsupportedOperationException();
        }
        return result;
    }

    /**
     * ファンクションキー点灯パターン → ランプ点灯パターン変換
     * @param lightPatter 点灯パターン
     * @return ランプ点灯パターン
     */
    public static BasicPattern toPattern(int lightPatter) {
        BasicPattern result = BasicPattern.OFF;
        // Creator passes the low three bits, 0-7; only 7 falls to the default case and makes the
        // command become NullInstruction.
        switch (lightPatter) {
            case 0x00:
                result = BasicPattern.OFF;
                break;
            case 0x01:
                result = BasicPattern.ON;
                break;
            case 0x02:
                result = BasicPattern.FLASH;
                break;
            case 0x03:
                result = BasicPattern.SLOW_FLASH;
                break;
            case 0x04:
                result = BasicPattern.HOLD;
                break;
            case 0x05:
                result = BasicPattern.I_USE;
                break;
            case 0x06:
                result = BasicPattern.I_HOLD;
                break;
            default:
                LoggerManager.getLogger("kt.ui.app")
                        .warning("\u7121\u52b9\u306a\u70b9\u706f\u30d1\u30bf\u30fc\u30f3\u3067\u3059\u3002");
                throw new UnsupportedOperationException();
        }
        return result;
    }

    /**
     * LK種別変換
     * @param lkKind LK種別
     * @param parameter パラメータ
     * @return キータイプ
     */
    public static BasicKeyType toKeyType(int lkKind, int parameter) {
        BasicKeyType result = BasicKeyType.NONE;
        // Kinds 1, 2, 3, 4 and 6 all index KEY_TABLE by the parameter. For example, PS key 5 (kind
        // 3, parameter 5) yields LINE_KEY_05, the same result as LK 5. Kinds 0 and 7 fall to the
        // default case and throw.
        switch (lkKind) {
            case 0x01: // LK
            case 0x02: // Intercom
            case 0x03: // PS
            case 0x04: // SPF
            case 0x06: // CHM
                // This range check keeps the KEY_TABLE index in bounds; without it a parameter of
                // 0 would return NONE, and 41 or more would throw ArrayIndexOutOfBoundsException,
                // which Creator does not catch.
                if (parameter < 1 || parameter > 40) {
                    LoggerManager.getLogger("kt.ui.app").warning("\u7121\u52b9\u306aLK\u7a2e\u5225\u3067\u3059\u3002");
                    throw new UnsupportedOperationException();
                }
                result = KEY_TABLE[parameter];
                break;
            case 0x05: // Extension
                // OFFの場合はないが念のため。
                if (parameter == 0) {
                    LoggerManager.getLogger("kt.ui.app").warning("\u7121\u52b9\u306aLK\u7a2e\u5225\u3067\u3059\u3002");
                    throw new UnsupportedOperationException();
                }
                // Any nonzero parameter gives the same EXTENSION_KEY, so the extension key number
                // is not kept.
                result = BasicKeyType.EXTENSION_KEY;
                break;
            default:
                LoggerManager.getLogger("kt.ui.app").warning("\u7121\u52b9\u306aLK\u7a2e\u5225\u3067\u3059\u3002");
                throw new UnsupportedOperationException();
        }
        return result;
    }

    /**
     * Reads exactly four bytes from the buffer's current position: length, code, the packed byte
     * and the parameter. The length and code bytes are skipped without checks.
     */
    public static class Creator implements Instruction.Creator {
        @Override
        public Instruction create(ByteBuffer buffer) {
            // コマンド長
            buffer.get();
            // コマンドコード
            buffer.get();
            // 色・LK種別・点灯パターン
            int colorKindLight = buffer.get() & 0xFF;
            // パラメータ
            int parameter = buffer.get() & 0xFF;

            // 色取得(上位2bit)
            int color = colorKindLight >>> 6;
            // LK種別取得(3-5bit目)
            int lkKind = (colorKindLight & 0b00111000) >> 3;
            // 点灯パターン取得(下位３bit)
            int lightPattern = (colorKindLight & 0b00000111);

            // Worked example: packed byte 0x9A (1001 1010) gives color 2 (RED), kind 3 and pattern
            // 2 (FLASH); with parameter 5 the result is KeyInstruction(LINE_KEY_05, FLASH, RED).
            BasicPattern pattern = null;
            BasicColor color_ = null;
            BasicKeyType keyType = null;
            // All three conversions run before the KeyInstruction is built, so a failure in any
            // one discards the command. The pattern is checked first, then the color, then the key
            // type, and only the first failure is logged.
            try {
            	 // 点灯パターン
            	 pattern = LineLampDisplay.toPattern(lightPattern);
            	 // 色
            	 color_ = LineLampDisplay.toKeyColor(color);
            	 // LK種別
            	 keyType = LineLampDisplay.toKeyType(lkKind, parameter);
            } catch (UnsupportedOperationException e) {
            	// The caller receives the shared NullInstruction singleton instead of an
            	// exception; the converter has already logged the warning.
            	return NullInstruction.getInstance();
            }

            // キーイベント取得
            return new KeyInstruction(keyType, pattern, color_);
        }
    }
}
