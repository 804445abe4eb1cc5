package jp.co.renviza.kt.bean;

/**
 * トーンパターン定義
 */
public class TonePattern {
    /**
     * Eight frequencies in Hz at indices 0 to 7, with index 0 holding 0.0; any index outside 0 to
     * 7 throws ArrayIndexOutOfBoundsException.
     */
    public static double[] CYCLE_BIT_HZ = {
        0.0,
        400.0,
        500.0,
        640.0,
        800.0,
        1000.0,
        1280.0,
        2000.0
    };
    /**
     * setNo does not enforce MIN_NO to MAX_NO, and no starts at 0, below MIN_NO.
     */
    public static final int MIN_NO = 1;
    public static final int MAX_NO = 8;
    public static final int FREQUENCY_PATTERN_SINGLE = 0;
    public static final int FREQUENCY_PATTERN_DOUBLE_SLOW = 1;
    public static final int FREQUENCY_PATTERN_DOUBLE_FAST = 2;
    public static final int FREQUENCY_PATTERN_TRIPLE = 3;
    public static final int FREQUENCY_PATTERN_QUAD = 4;
    
    private int no = 0;
    /**
     * The default 0 equals FREQUENCY_PATTERN_SINGLE.
     */
    private int frequencyPattern = 0;
    private int frequency = 0;
    /**
     * @return the no
     */
    public int getNo() {
        return no;
    }
    /**
     * @param no the no to set
     */
    public void setNo(int no) {
        this.no = no;
    }
    /**
     * @return the frequencyPattern
     */
    public int getFrequencyPattern() {
        return frequencyPattern;
    }
    /**
     * @param frequencyPattern the frequencyPattern to set
     */
    public void setFrequencyPattern(int frequencyPattern) {
        this.frequencyPattern = frequencyPattern;
    }
    /**
     * @return the frequency
     */
    public int getFrequency() {
        return frequency;
    }
    /**
     * @param frequency the frequency to set
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
