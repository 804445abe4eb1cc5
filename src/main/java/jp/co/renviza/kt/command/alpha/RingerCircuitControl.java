/*
 * Decodes a four-byte ringer command into a ToneInstruction tagged PGC_TONE. Creator splits the
 * first data byte into a mute bit, a three-bit cycle/mode field and a four-bit tone type.
 * Depending on the tone type, it reads the second byte as a frequency bit mask, as chime kind plus
 * ring count, or as a melody number. An unknown tone type or frequency pattern is logged and
 * returns the shared NullInstruction. The outer object carries no data, and its toByteBuffer
 * always throws.
 */
package jp.co.renviza.kt.command.alpha;

import java.nio.ByteBuffer;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alphanx.NullInstruction;
import jp.co.renviza.kt.common.Chime;
import jp.co.renviza.kt.common.Tone;
import jp.co.renviza.kt.common.ToneFrequency;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * RingerCircuitControl 呼出応答用鈴回路制御
 *
 */
public class RingerCircuitControl implements Instruction {

    /** 着信メロディ番号 内蔵メロディ開始番号*/
    private static final int INCOMING_MELODY_INTERNAL_START = 0;
    /** 着信メロディ番号 内蔵メロディ終了番号*/
    private static final int INCOMING_MELODY_INTERNAL_END = 7;

    /** 着信メロディ番号 ユーザーメロディ開始番号*/
    private static final int INCOMING_MELODY_USER_START = 128;
    /** 着信メロディ番号 ユーザーメロディ終了番号*/
    private static final int INCOMING_MELODY_USER_END = 135;

    @Override
    public ByteBuffer toByteBuffer(ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    /**
     * クリエーター
     */
    public static class Creator implements Instruction.Creator {

        /** 無効な周波数パターンログメッセージ */
        private static final String LOG_INVALID_FREQENCY = "\u7121\u52b9\u306a\u5468\u6ce2\u6570\u30d1\u30bf\u30fc\u30f3\u3067\u3059\u3002";
        /** 無効なタイミングパターンログメッセージ */
        private static final String LOG_INVALID_TIMING = "\u7121\u52b9\u306a\u30bf\u30a4\u30df\u30f3\u30b0\u30d1\u30bf\u30fc\u30f3\u3067\u3059\u3002";

        /** サイクル値（bit順） Hz */
        private static double[] CYCLE_BIT_HZ = new double[] {0, 400, 500, 640, 800, 1000, 1280, 2000 };


        /**
         * Reads exactly four bytes from the current position; the length and command code bytes
         * are consumed without checks.
         */
        @Override
        public Instruction create(ByteBuffer buffer) {

            // ON/OFF
            boolean isStart = false;
            // Mute
            boolean isMute = false;
            // 点灯サイクル
            long cycle = -1;
            // トーンタイプ
            Tone.ToneType toneType = null;
            // 周波数パターン
            ToneFrequency frequencies = null;
            // 周波数種別
            ToneFrequency.Pattern pattern = ToneFrequency.Pattern.SINGLE;
            // チャイム
            Chime chime = null;

            // コマンド長
            buffer.get();
            // コマンドコード
            buffer.get();
            // Mute・点灯サイクル・トーン種別
            int muteCycleTime = buffer.get() & 0xFF;
            // サイクルパターン・メロディ番号・周波数パターン
            int cycleMelodyFrequency = buffer.get() & 0xFF;

            // Mute取得(8bit目)
            int isMuteBit = muteCycleTime >>> 7;
            // The mute flag is the top bit: 0x80 and above set it, regardless of the other fields.
            if (isMuteBit == 1) {
                isMute = true;
            }

            // サイクルパターン取得(5-7bit目)
            int cyclePattern = (muteCycleTime & 0b01110000) >> 4;

            // トーン種別取得(0-3bit目)
            switch (muteCycleTime & 0b00001111) {
                // For OFF, cycle stays -1 and isStart becomes false below.
                case 0x00:
                    // 0x00         No Tone Ringer
                    toneType = Tone.ToneType.OFF;
                    break;
                case 0x01:
                    // 0x01         Ring Back Tone(CR)
                    toneType = Tone.ToneType.CR;
                    // Only CR, WNR, IR, CIR, TIR and SIR set cycle to 0; LIR, MELODY, DOT_1,
                    // DOT_2, CHM and OFF keep -1.
                    cycle = 0;
                    break;
                case 0x02:
                    // 0x02         Warning Tone(WNR)
                    toneType = Tone.ToneType.WNR;
                    cycle = 0;
                    break;
                case 0x03:
                    // 0x03         Indicate Ringer(IR)
                    toneType = Tone.ToneType.IR;
                    cycle = 0;
                    break;
                case 0x04:
                    // 0x04         Connecting Indicate Ringer(CIR)
                    toneType = Tone.ToneType.CIR;
                    cycle = 0;
                    break;
                case 0x05:
                    // 0x05         Transferring Indicate Ringer(TIR)
                    toneType = Tone.ToneType.TIR;
                    cycle = 0;
                    break;
                case 0x06:
                    // 0x06         Simultaneous Incoming Call Indicate Ringer(SIR)
                    toneType = Tone.ToneType.SIR;
                    cycle = 0;
                    break;
                case 0x07:
                    // 0x07         Lamp Indicate Ringer(LIR)
                    toneType = Tone.ToneType.LIR;
                    break;
                case 0x08:
                    // 0x08         Melody
                    toneType = Tone.ToneType.MELODY;
                    break;
                case 0x09:
                    // 0x09         Dot Pattern 1(内部用)
                    toneType = Tone.ToneType.DOT_1;
                    break;
                case 0x0A:
                    // 0x0A         Dot Pattern 2(内部用)
                    toneType = Tone.ToneType.DOT_2;
                    break;
                case 0x0B:
                    // 0x0B         Chime(CHM)
                    // ベルタイプは０、放送タイプは未定義
                    toneType = Tone.ToneType.CHM;
                    break;
                default:
                    // Tone type values 0x0C-0x0F end up here; the command is dropped and no tone
                    // changes.
                    LoggerManager.getLogger("jp.co.renviza.kt.command.alpha").warning("\u7121\u52b9\u306a\u30bf\u30a4\u30df\u30f3\u30b0\u30d1\u30bf\u30fc\u30f3\u3067\u3059\u3002");
                    return NullInstruction.getInstance();
            }

            // ON/OFFを判定
            if (toneType.equals(Tone.ToneType.OFF)) {
                isStart = false;
            } else {
                isStart = true;
            }

            // For every type except CHM, including MELODY and OFF, bits 4-6 are a frequency
            // pattern and must be 0-4. For CHM the same bits are the ringer mode.
            if (!toneType.equals(Tone.ToneType.CHM)) {

                // 周波数パターン取得
                switch (cyclePattern) {
                case 0x00:
                    // Single
                    pattern = ToneFrequency.Pattern.SINGLE;
                    break;
                case 0x01:
                    // Double Slow
                    pattern = ToneFrequency.Pattern.DOUBLE_SLOW;
                    break;
                case 0x02:
                    // Double Fast
                    pattern = ToneFrequency.Pattern.DOUBLE_FAST;
                    break;
                case 0x03:
                    // Triple Slow
                    pattern = ToneFrequency.Pattern.TRIPLE;
                    break;
                case 0x04:
                    // Quad Slow
                    pattern = ToneFrequency.Pattern.QUAD;
                    break;
                default:
                    LoggerManager.getLogger("jp.co.renviza.kt.command.alpha").warning(LOG_INVALID_FREQENCY);
                    // Patterns 5-7 are rejected here, even for MELODY, whose frequencies are not
                    // passed on later.
                    return NullInstruction.getInstance();
                }

                // 周波数
                int frequencyParamCount;
                // Frequency count per pattern: 0 gives 1, 1 gives 2, 2 gives 2, 3 gives 3, 4 gives
                // 4.
                if (cyclePattern == 0x0 || cyclePattern == 0x1) {
                    // SINGLE、DOUBLE_SLOWはパターン値+1個
                    frequencyParamCount = cyclePattern + 1;
                } else {
                    // DOUBLE_FAST以降(0x2、0x3、0x4)はパターン値そのままの個数
                    frequencyParamCount = cyclePattern;
                }
                // If the mask has fewer set bits than the count, the remaining slots stay 0.0.
                double[] values = new double[frequencyParamCount];
                int index = 0;
                // Bit 0 is skipped (its table entry is 0). Bits 1-7 map in ascending order to
                // 400-2000 Hz. For example, mask 0x26 (bits 1, 2 and 5) with Double Fast (count 2)
                // gives {400, 500}, and bit 5 is never read.
                for (int i = 0; i < CYCLE_BIT_HZ.length; i++) {
                    // サイクルから判定
                    if (((cycleMelodyFrequency >> i) & 1) == 1) {
                        if (i != 0) {
                            // ビットが立っている周波数を順に設定する
                            values[index] = CYCLE_BIT_HZ[i];
                            ++index;
                            // This stops at the required count, so higher set bits are ignored
                            // rather than overrunning the values array.
                            if (index >= frequencyParamCount) {
                                break;
                            }
                        }
                    }
                }
                // 同時に鳴らす音の数(パターンたとえばdoubleなら２つ鳴らす）
                frequencies = new ToneFrequency(values, pattern);
            } else {

                // 動作モード
                int ringerMode = (muteCycleTime & 0b01110000) >> 4;
                // 呼出応答用チャイム連鐘種別
                int chimeKind = cycleMelodyFrequency & 0b00000111;
                // 呼出応答用チャイム連鐘ベル鳴動回数(3-7bit目)
                // 最低でも1回は鳴るので+1
                int ringerTime = (cycleMelodyFrequency & 0b11111000) >> 3;
                // The five-bit field gives 0-31, so the ring count is 1-32. For example, byte 0x13
                // gives chime kind 3 and ring count 2 + 1 = 3.
                ringerTime++;

                // ベルの種別を生成
                Chime.ChimeType chime_ = Chime.ChimeType.getChimeType(chimeKind);
                // 鳴動モードを生成
                Chime.RingChimeMode ringChime_ = Chime.RingChimeMode.getRingChimeMode(ringerMode);
                // The broadcast chime type is always UNDEFINED, because this command carries no
                // broadcast field.
                chime = new Chime(chime_, Chime.BroadcastChimeType.UNDEFINED, ringChime_, ringerTime);

            }

            Tone tone;

            if (toneType.equals(Tone.ToneType.CHM)) {
                // Chime tones get cycle -1, since the CHM case never sets it.
                tone = new Tone(toneType, chime, cycle, isMute);
            } else if (toneType.equals(Tone.ToneType.MELODY)) {
                int melodicTypeNo = -1;
                // Melody numbers 0-7 become 1-8, and 128-135 become 9-16; for example, 130 gives
                // 130 - 128 + 7 + 2 = 11. Any other value gives -1.
                if (cycleMelodyFrequency >= INCOMING_MELODY_INTERNAL_START
                    && cycleMelodyFrequency <= INCOMING_MELODY_INTERNAL_END) {
                    // 内蔵メロディー
                    melodicTypeNo = cycleMelodyFrequency + 1;
                } else if (cycleMelodyFrequency >= INCOMING_MELODY_USER_START
                    && cycleMelodyFrequency <= INCOMING_MELODY_USER_END) {
                    // ユーザーメロディ
                    melodicTypeNo = cycleMelodyFrequency - INCOMING_MELODY_USER_START
                        + INCOMING_MELODY_INTERNAL_END
                        + 2; // 1スタート
                } else {
                    // メロディ番号に異常があった場合は音が鳴らなさそうな値を入れておく
                    melodicTypeNo = -1;
                }

                tone = new Tone(toneType, melodicTypeNo, isMute);
            } else {
                // The pattern passed here comes from the tone type itself, not from the decoded
                // frequency pattern, which travels inside frequencies.
                tone = new Tone(toneType, frequencies, toneType.getPattern(), cycle, isMute);
            }

            // isStart is false only for tone type 0 (OFF), so the same instruction both starts and
            // stops the ringer.
            return new ToneInstruction(NxToneId.PGC_TONE, tone, isStart);
        }
    }

}
