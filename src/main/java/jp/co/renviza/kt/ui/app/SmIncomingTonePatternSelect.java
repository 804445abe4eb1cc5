/*
 * Lets the user pick one of eight incoming tone patterns, previewing each as a looping sound
 * before registering it. onDatabaseBind reads patterns 1 to 8 through TonePatternDao and turns
 * each one's frequency bit flags and pattern code into a frequency list and a
 * ToneFrequency.Pattern. RingerPattern then renders one second of 16-bit mono PCM per pattern into
 * defaultTones. A list click plays the matching buffer through audioTrack and asks for
 * confirmation, and onOk releases the track and dials the registration sequence with the stored
 * number and the chosen tone number. onOk, onPause and onCancel each release audioTrack and set it
 * to null.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.TonePattern;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.ToneFrequency;
import jp.co.renviza.kt.database.DatabaseException;
import jp.co.renviza.kt.database.TonePatternDao;
import jp.co.renviza.kt.util.AndroidUtils;
import jp.co.renviza.kt.util.Utils;

public class SmIncomingTonePatternSelect extends AbstractSystemMenuActivity {

    /**
     * Set from the first activity argument in initField and sent as a key, through
     * BasicKeyType.valueOf, in the registration sequence.
     */
    private int number = 0;

    /**
     * Track of the tone being previewed; null before anything is played and after each release.
     */
    private AudioTrack audioTrack = null;

    /**
     * One rendered PCM buffer per list position: index i holds database pattern i + 1, filled in
     * onDatabaseBind.
     */
    private short[][] defaultTones = new short[8][];

    /**
     * 1-based number of the chosen pattern, dialed in onOk; 0 until an item is clicked.
     */
    private int toneNo = 0;

    /**
     * Mono output; multiplies both the buffer length and the byte size handed to AudioTrack.
     */
    private static final int CHANNEL = 1;
    /**
     * Bits per sample; playTone divides by 8 to get bytes, so 8000 samples need 16000 bytes.
     */
    private static final int BITRATE = 16;
    /**
     * Samples per second for both rendering and playback, so 1000 ms of tone is 8000 samples.
     */
    private static final int SAMPLERATE = 8000;

    @Override
    protected void initField(Iterator<?> arguments) throws IllegalArgumentException, ClassCastException,
        NoSuchElementException {
        // Throws NoSuchElementException when no argument is given and ClassCastException when the
        // first argument is not an Integer.
        number = Integer.class.cast(arguments.next());
    }

    @Override
    protected List<String> source() {
        List<String> source = Utils.newArrayList();
        // Eight labels numbered 1 to 8, so list position p matches defaultTones[p] and tone number
        // p + 1.
        for (int i = 0; i < 8; i++) {
            source.add(getString(R.string.sm_system_incoming_melody_tone_no, i + 1));
        }
        return source;
    }

    @Override
    protected String title() {
        return "トーンパターン";
    }

    @Override
    protected void onItemClick(int position) {
        // List positions start at 0 while tone numbers start at 1.
        toneNo = position + 1;
        // Playback loops until the track is released in onOk, onPause or onCancel.
        playTone(defaultTones[position]);
        showConfirmationDialog("登録します。");
    }

    /**
     * Maps each set bit of freqBitFlag to the frequency at that index of TonePattern.CYCLE_BIT_HZ,
     * ignoring bit 0 and any bit at or above the table length. For example a flag of 6 (bits 1 and
     * 2) yields {CYCLE_BIT_HZ[1], CYCLE_BIT_HZ[2]}, while a flag of 0 or 1 yields null, which
     * onDatabaseBind treats as a read failure.
     */
    private double[] getFrequencies(int freqBitFlag) {

        double[] frequencies = new double[TonePattern.CYCLE_BIT_HZ.length];

        int freqCount = 0;

        for (int i = 0; i < TonePattern.CYCLE_BIT_HZ.length; i++) {
            // Bit 0 is skipped even when it is set.
            if (((freqBitFlag >> i) & 1) == 1 && i != 0) {
                frequencies[freqCount] = TonePattern.CYCLE_BIT_HZ[i];
                freqCount++;
            }
        }

        double[] frequencyList = null;

        if (freqCount == 0) {
            frequencyList = null;
        } else {
            frequencyList = new double[freqCount];
            // Trims the scratch array to the frequencies actually found, so callers never see the
            // unused zero entries.
            System.arraycopy(frequencies, 0, frequencyList, 0, freqCount);
        }

        return frequencyList;
    }

    /**
     * Translates stored pattern codes 0 to 4 into the matching enum; any other code gives null,
     * which onDatabaseBind treats as a read failure.
     */
    private ToneFrequency.Pattern getToneFrequencyPattern(int freqPattern) {
        ToneFrequency.Pattern toneFreqPattern = null;

        switch (freqPattern) {
            case 0:
                toneFreqPattern = ToneFrequency.Pattern.SINGLE;
                break;
            case 1:
                toneFreqPattern = ToneFrequency.Pattern.DOUBLE_SLOW;
                break;
            case 2:
                toneFreqPattern = ToneFrequency.Pattern.DOUBLE_FAST;
                break;
            case 3:
                toneFreqPattern = ToneFrequency.Pattern.TRIPLE;
                break;
            case 4:
                toneFreqPattern = ToneFrequency.Pattern.QUAD;
                break;
            default:
                break;
        }
        return toneFreqPattern;
    }

    /**
     * Renders the eight preview tones in database order. At the first pattern that cannot be read,
     * or that has no usable frequency or pattern code, it shows a toast and finishes the activity
     * without calling the superclass bind.
     */
    @Override
    protected void onDatabaseBind() {
        TonePatternDao tonePatternDao = getDb().getDaoFactory().getTonePatternDao();
        for (int i = 0; i < 8; i++) {
            // Database ids run 1 to 8, one above the loop index.
            TonePattern tonePattern = tonePatternDao.read(i + 1);
            if (Utils.isNull(tonePattern)) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_message_fail_to_get_tone_pattern),
                    Toast.LENGTH_LONG).show();
                // 取れなかった場合は画面を終了する
                finish();
                return;
            }

            double[] frequencies = getFrequencies(tonePattern.getFrequency());
            ToneFrequency.Pattern toneFreqPattern = getToneFrequencyPattern(tonePattern.getFrequencyPattern());

            if (Utils.isNull(frequencies) || Utils.isNull(toneFreqPattern)) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_message_fail_to_get_tone_pattern),
                    Toast.LENGTH_LONG).show();
                // 取れなかった場合は画面を終了する
                finish();
                return;
            }

            RingerPattern ringerPattern = new RingerPattern(frequencies, toneFreqPattern);
            defaultTones[i] = ringerPattern.getAudioBuffer();
        }
        // Reached only when all eight buffers were built.
        super.onDatabaseBind();
    }

    /**
     * Renders one pattern into a one-second buffer: up to four sorted frequencies are laid out
     * over eight repeating time slots according to the pattern, and each sample is a full-scale
     * sine at its slot's frequency.
     */
    private static class RingerPattern {

        /**
         * Sound flag per time period; every entry is set true, so each rendered period sounds.
         */
        boolean[] on = new boolean[8];

        /**
         * Duration in milliseconds of each time period; rendering stops at the first zero, so with
         * tm[0] = 1000 only a single 1000 ms period is produced.
         */
        int[] tm = new int[8];

        /**
         * Output PCM, sized samples * CHANNEL.
         */
        short[] audioBuffer;

        /**
         * Running write index into audioBuffer and also the time base passed to generateSignal, so
         * the sine's time keeps advancing across slot changes.
         */
        int setSample = 0;

        /**
         * Total sample count; 1000 ms at 8000 Hz gives 8000.
         */
        int samples;

        RingerPattern(double frequencies[], ToneFrequency.Pattern frequencyPattern) {
            on[0] = true;
            on[1] = true;
            on[2] = true;
            on[3] = true;
            on[4] = true;
            on[5] = true;
            on[6] = true;
            on[7] = true;
            tm[0] = 1000;
            tm[1] = 0;
            tm[2] = 0;
            tm[3] = 0;
            tm[4] = 0;
            tm[5] = 0;

            // 昇順にソート
            Arrays.sort(frequencies);

            // 周波数が4つ及ばない場合は0を設定
            double[] freq = new double[4];
            // The sort above runs in place on the caller's array, so only the four lowest
            // frequencies can be used. Missing entries become 0, and a slot at 0 Hz renders sin(0)
            // = 0, so a DOUBLE pattern with a single frequency is silent in its second slots.
            for (int freqCount = 0; freqCount < 4; freqCount++) {
                if (freqCount < frequencies.length) {
                    freq[freqCount] = frequencies[freqCount];
                } else {
                    freq[freqCount] = 0;
                }
            }

            // Eight slot frequencies in play order: SINGLE repeats the lowest, DOUBLE_SLOW
            // alternates the two lowest in pairs, DOUBLE_FAST alternates them every slot, TRIPLE
            // goes 1-2-3-2, and QUAD cycles through all four. Any other pattern leaves every slot
            // at 0.
            double[] freqPatternEvery125ms = new double[8];
            // 8個の周波数をセット
            switch (frequencyPattern) {
                case SINGLE:
                    freqPatternEvery125ms[0] = freq[0];
                    freqPatternEvery125ms[1] = freq[0];
                    freqPatternEvery125ms[2] = freq[0];
                    freqPatternEvery125ms[3] = freq[0];
                    freqPatternEvery125ms[4] = freq[0];
                    freqPatternEvery125ms[5] = freq[0];
                    freqPatternEvery125ms[6] = freq[0];
                    freqPatternEvery125ms[7] = freq[0];
                    break;
                case DOUBLE_SLOW:
                    freqPatternEvery125ms[0] = freq[0];
                    freqPatternEvery125ms[1] = freq[0];
                    freqPatternEvery125ms[2] = freq[1];
                    freqPatternEvery125ms[3] = freq[1];
                    freqPatternEvery125ms[4] = freq[0];
                    freqPatternEvery125ms[5] = freq[0];
                    freqPatternEvery125ms[6] = freq[1];
                    freqPatternEvery125ms[7] = freq[1];
                    break;
                case DOUBLE_FAST:
                    freqPatternEvery125ms[0] = freq[0];
                    freqPatternEvery125ms[1] = freq[1];
                    freqPatternEvery125ms[2] = freq[0];
                    freqPatternEvery125ms[3] = freq[1];
                    freqPatternEvery125ms[4] = freq[0];
                    freqPatternEvery125ms[5] = freq[1];
                    freqPatternEvery125ms[6] = freq[0];
                    freqPatternEvery125ms[7] = freq[1];
                    break;
                case TRIPLE:
                    freqPatternEvery125ms[0] = freq[0];
                    freqPatternEvery125ms[1] = freq[1];
                    freqPatternEvery125ms[2] = freq[2];
                    freqPatternEvery125ms[3] = freq[1];
                    freqPatternEvery125ms[4] = freq[0];
                    freqPatternEvery125ms[5] = freq[1];
                    freqPatternEvery125ms[6] = freq[2];
                    freqPatternEvery125ms[7] = freq[1];
                    break;
                case QUAD:
                    freqPatternEvery125ms[0] = freq[0];
                    freqPatternEvery125ms[1] = freq[1];
                    freqPatternEvery125ms[2] = freq[2];
                    freqPatternEvery125ms[3] = freq[3];
                    freqPatternEvery125ms[4] = freq[0];
                    freqPatternEvery125ms[5] = freq[1];
                    freqPatternEvery125ms[6] = freq[2];
                    freqPatternEvery125ms[7] = freq[3];
                    break;
                default:
                    break;
            }

            // 1000 ms times 8000 divided by 1000 gives 8000 samples; tm[6] and tm[7] keep their
            // default 0.
            samples = (tm[0] + tm[1] + tm[2] + tm[3] + tm[4] + tm[5] + tm[6] + tm[7]) * SAMPLERATE / 1000;
            audioBuffer = new short[samples * CHANNEL];

            int t;
            // The condition stops at the first zero duration, so tm entries after a zero are never
            // read.
            for (int timePeriod = 0; (timePeriod < 8) && (tm[timePeriod] != 0); timePeriod++) {
                for (t = 0; t < (tm[timePeriod] * SAMPLERATE / 1000); t++) {
                    // The slot sequence repeats every SAMPLERATE / 5 = 1600 samples (200 ms), and
                    // each SAMPLERATE / 40 = 200 samples (25 ms) is one slot. Sample 450 has index
                    // 450 and falls in slot 2 (400 to 599), while sample 1650 has index 50 and
                    // falls in slot 0, so one second plays the eight slots five times.
                    int sampleIndexIn1SecPattern = (setSample % (SAMPLERATE / 5));

                    if (sampleIndexIn1SecPattern < (SAMPLERATE / 40)) {
                        // Modulation 0 removes both sideband terms, so each sample is
                        // Short.MAX_VALUE times a sine of amplitude 1.0 and stays within the short
                        // range.
                        audioBuffer[setSample] =
                            (short) (Short.MAX_VALUE * generateSignal(
                                setSample,
                                on[timePeriod],
                                freqPatternEvery125ms[0],
                                1.0,
                                0,
                                0)
                            );
                    } else if (sampleIndexIn1SecPattern < (SAMPLERATE / 20)) {
                        audioBuffer[setSample] =
                            (short) (Short.MAX_VALUE * generateSignal(
                                setSample,
                                on[timePeriod],
                                freqPatternEvery125ms[1],
                                1.0,
                                0,
                                0)
                            );
                    } else if (sampleIndexIn1SecPattern < (3 * (SAMPLERATE / 40))) {
                        audioBuffer[setSample] =
                            (short) (Short.MAX_VALUE * generateSignal(
                                setSample,
                                on[timePeriod],
                                freqPatternEvery125ms[2],
                                1.0,
                                0,
                                0)
                            );
                    } else if (sampleIndexIn1SecPattern < (4 * (SAMPLERATE / 40))) {
                        audioBuffer[setSample] =
                            (short) (Short.MAX_VALUE * generateSignal(
                                setSample,
                                on[timePeriod],
                                freqPatternEvery125ms[3],
                                1.0,
                                0,
                                0)
                            );
                    } else if (sampleIndexIn1SecPattern < (5 * (SAMPLERATE / 40))) {
                        audioBuffer[setSample] =
                            (short) (Short.MAX_VALUE * generateSignal(
                                setSample,
                                on[timePeriod],
                                freqPatternEvery125ms[4],
                                1.0,
                                0,
                                0)
                            );
                    } else if (sampleIndexIn1SecPattern < (6 * (SAMPLERATE / 40))) {
                        audioBuffer[setSample] =
                            (short) (Short.MAX_VALUE * generateSignal(
                                setSample,
                                on[timePeriod],
                                freqPatternEvery125ms[5],
                                1.0,
                                0,
                                0)
                            );
                    } else if (sampleIndexIn1SecPattern < (7 * (SAMPLERATE / 40))) {
                        audioBuffer[setSample] =
                            (short) (Short.MAX_VALUE * generateSignal(
                                setSample,
                                on[timePeriod],
                                freqPatternEvery125ms[6],
                                1.0,
                                0,
                                0)
                            );
                    } else {
                        // Remaining indices 1400 to 1599 form slot 7.
                        audioBuffer[setSample] =
                            (short) (Short.MAX_VALUE * generateSignal(
                                setSample,
                                on[timePeriod],
                                freqPatternEvery125ms[7],
                                1.0,
                                0,
                                0)
                            );
                    }
                    setSample++;
                }
            }
        }

        public short[] getAudioBuffer() {
            return audioBuffer;
        }

        /**
         * 信号を生成します。
         * 
         * @param sample サンプル数
         * @param on 鳴動フラグ
         * @param carrerfrequency 周波数
         * @param amplification 振幅
         * @param modulation 変調割合
         * @param signalfrequency 信号周波数
         * @return 信号値
         */
        public double generateSignal(int sample, boolean on, double carrerfrequency, double amplification,
            double modulation, double signalfrequency) {
            // Sample index to seconds, e.g. sample 4000 is 0.5 s. When on is false the result is
            // 0; otherwise the carrier sine is joined by two sidebands at carrier minus and plus
            // signal frequency, each weighted by amplification * modulation / 200.
            double t = ((double) sample) / SAMPLERATE;
            return ((on) ? ((Math.sin(2 * Math.PI * carrerfrequency * t) * amplification) +
                (((amplification * modulation) / 100) / 2
                    * Math.sin(2 * Math.PI * (carrerfrequency - signalfrequency) * t)) +
                (((amplification * modulation) / 100) / 2
                    * Math.sin(2 * Math.PI * (carrerfrequency + signalfrequency) * t))) : 0);
        }
    }

    /**
     * Creates a static-mode track sized to the whole buffer, writes all data before play as static
     * mode requires, and loops from the first to the last frame with a loop count of -1, which
     * repeats indefinitely.
     */
    private void playTone(short[] toneData) {
        // 8000 samples * 1 channel * 16 / 8 gives 16000 bytes.
        int bufferSizeInBytes = toneData.length * CHANNEL * BITRATE / 8;
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLERATE,
            AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
            bufferSizeInBytes, AudioTrack.MODE_STATIC);
        audioTrack.write(toneData, 0, toneData.length);
        audioTrack.setStereoVolume(1f, 1f);
        audioTrack.setLoopPoints(0, toneData.length, -1);
        audioTrack.play();
    }

    @Override
    protected void onOk() throws IllegalArgumentException, DatabaseException {
        // Stops the looping preview before dialing the registration.
        AndroidUtils.releaseAudioTrack(audioTrack);
        // Dial order: extension key, enter, special code 5059, the key for number, dial key 1,
        // then the tone number's digits.
        dialing().key(BasicKeyType.EXTENSION_KEY).key(BasicKeyType.ENTER_KEY).specialDial(5059)
            .key(BasicKeyType.valueOf(number)).key(BasicKeyType.DIAL_KEY_1).dial(String.valueOf(toneNo)).execute();
        // Cleared after the release so no later handler refers to the released track.
        audioTrack = null;
        startActivity(ActivityStarters.base(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP));
        super.onOk();
    }

    @Override
    protected void onPause() {
        // Stops the preview whenever the screen leaves the foreground.
        AndroidUtils.releaseAudioTrack(audioTrack);
        audioTrack = null;
        super.onPause();
    }

    @Override
    protected void onCancel() {
        // Cancelling the confirmation stops the preview; the superclass cancel handler is not
        // called.
        AndroidUtils.releaseAudioTrack(audioTrack);
        audioTrack = null;
    }

}
