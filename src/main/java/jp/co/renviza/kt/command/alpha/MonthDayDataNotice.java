package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;

/**
 * MonthDayDataNotice 月日データ通知(月、日、曜日)
 *
 */
public class MonthDayDataNotice implements Instruction {

    /** 曜日 */
    // 0x0  Sunday
    // 0x1  Monday
    // 0x2  Tuesday
    // 0x3  Wednesday
    // 0x4  Thursday
    // 0x5  Friday
    // 0x6  Saturday
    // 0x7  未使用
    private int week = 0;

    /** 月 */
    // 0x0  未設定
    // 0x1  January
    // 0x2  February
    // 03h  March
    // 04h  April
    // 05h  May
    // 06h  June
    // 07h  July
    // 08h  August
    // 09h  September
    // 0Ah  October
    // 0Bh  November
    // 0Ch  December
    // 0Dh-1Fh  未使用
    private int month = 0;

    /** 日 */
    private int day = 0;

    /**
     * コンストラクタ
     * @param week 曜日
     * @param month 月
     * @param day 日
     */
    public MonthDayDataNotice(int week, int month, int day) {
        this.week = week;
        this.month = month;
        this.day = day;
    }

    @Override
    public ByteBuffer toByteBuffer(ByteBuffer buffer) {
        // This instruction is only received and cannot be encoded.
        throw new UnsupportedOperationException();
    }

    public int getWeek() {
        return week;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public static class Creator implements Instruction.Creator {
        /**
         * Byte 3 packs the weekday in bits 7-5 and the month in bits 4-0, and byte 4 is the day.
         * Example: 0x4C, 0x19 gives weekday 2 (Tuesday), month 12, day 25.
         */
        @Override
        public Instruction create(ByteBuffer buffer) {
            // コマンド長
            buffer.get();
            // コマンドコード
            buffer.get();
            // 曜日・月
            int weekMonth = buffer.get() & 0xFF;
            // 日
            int day = buffer.get() & 0xFF;
            // 曜日取得(上位3bit)
            int week = (weekMonth & 0b11100000) >>> 5;
            // 月取得(下位5bit)
            int month = (weekMonth & 0b00011111);

            // No range check is made, so weekday 7, month 0 or 13-31 and any day 0-255 pass
            // through unchanged.
            return new MonthDayDataNotice(week, month, day);
        }
    }
}
