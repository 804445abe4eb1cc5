/*
 * Decodes a four-byte function lamp command into a KeyInstruction, while encoding back to bytes is
 * not supported. The creator skips two leading bytes and splits the third into a color from its
 * top two bits and a light pattern from its low three bits. It then maps the fourth byte, the lamp
 * number, to a key type through a three-entry table, and leaves the color and pattern conversions
 * to LineLampDisplay.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.common.BasicColor;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.BasicPattern;

public class FunctionLampDisplay implements Instruction {
    /**
     * Lamp numbers 0 to 2 select these keys in order, and toKeyType returns NONE for any other
     * value, such as 3 or -1.
     */
    private static final BasicKeyType[] KEY_TABLE = {
            BasicKeyType.SPEAKER_KEY, BasicKeyType.MIC_KEY, BasicKeyType.ENTER_KEY };

    /**
     * These are set only by the constructor; the creator below builds a KeyInstruction and never
     * an instance of this class.
     */
    private int color = 0;
    private int lightPattern = 0;
    private int lampNumber = 0;
    
    public FunctionLampDisplay(int color, int lightPattern, int lampNumber) {
        this.color = color;
        this.lightPattern = lightPattern;
        this.lampNumber = lampNumber;
    }

    @Override
    public ByteBuffer toByteBuffer(ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    public int getColor() {
        return color;
    }

    public int getLightPattern() {
        return lightPattern;
    }

    public int getLampNumber() {
        return lampNumber;
    }

    /**
     * @param lampNum lamp number
     * @return the key type for the lamp number, or NONE if it is out of range
     */
    public static BasicKeyType toKeyType(int lampNum) {
        BasicKeyType type = BasicKeyType.NONE;
        if (lampNum >= 0 && lampNum < KEY_TABLE.length) {
            type = KEY_TABLE[lampNum];
        }
        return type;
    }

    public static class Creator implements Instruction.Creator {

        /* (非 Javadoc)
         * @see jp.co.renviza.kt.command.Instruction.Creator#create(java.nio.ByteBuffer)
         */
        @Override
        public Instruction create(ByteBuffer buffer) {
            // The first two bytes are read only to move past them.
            buffer.get();
            buffer.get();
            int lightInformation = buffer.get() & 0xff;
            int keyNumer = buffer.get() & 0xff;
            // upper 2 bits: color, lower 3 bits: light pattern
            int color = lightInformation >>> 6;
            // Bits 3 to 5 are dropped, so for 0xC5 the color is 3 and the pattern is 5.
            int blinking = lightInformation & 0x07;
            int lampNumber = keyNumer;

            BasicPattern ptn = LineLampDisplay.toPattern(blinking);
            BasicColor color2 = LineLampDisplay.toKeyColor(color);
            BasicKeyType keyType = FunctionLampDisplay.toKeyType(lampNumber);
            return new KeyInstruction(keyType, ptn, color2);
        }

    }
}
