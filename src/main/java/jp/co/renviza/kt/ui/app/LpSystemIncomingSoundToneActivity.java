/*
 * Shows eight incoming ring tone patterns for one line key, plays a synthesized preview of the
 * tapped one, and after confirmation sends the choice to the phone system as a key and dial
 * sequence. onDatabaseBind reads each pattern through TonePatternDao. It turns the pattern's
 * frequency bit flags and pattern code into frequencies and a ToneFrequency.Pattern, and
 * RingerPattern renders one second of 16-bit mono PCM from them into defaultTones before the base
 * class binding runs. onItemClick plays that buffer on a looping AudioTrack and opens a
 * confirmation dialog. onOk, onCancel and onPause stop and release the track held in audioTrack
 * through stopTone.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.bean.TonePattern;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.ToneFrequency;
import jp.co.renviza.kt.database.TonePatternDao;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * メロディー着メロ以外の着信パターン選択画面
 */
public class LpSystemIncomingSoundToneActivity extends AbstractSystemMenuActivity {
    
    //==========================================
    // fields
    
    // 枠ロックキーの番号
    private int lineKeyNo = -1;
    
    // 設定する着信パターンの番号
    private int sendToneNo = 0;
    
    // 着信音再生用のAudioTrack
    private AudioTrack audioTrack = null;
    
    // 着信音パターンごとの音声データ
    private short [][] defaultTones = new short [8][];

    //==========================================
    // AbstractSystemMenuActivityのsourceメソッドが参照するフィールド
    
    // 着信音パターン数
    private static final int INCOMING_TONE_NUM = 8;
    
    //==========================================
    // other methods

    @Override
    protected void initField(Iterator<?> arguments) {
        // The first argument must be an Integer line key number; any other type throws
        // ClassCastException. It is passed to checkLinekeyNo before it is later used for dialing.
        lineKeyNo = (Integer) arguments.next();
        LineKeyInformation.checkLinekeyNo(lineKeyNo);
    }
    
    /* (非 Javadoc)
     * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#onDatabaseBind()
     */
    @Override
    protected void onDatabaseBind() {
        // TonePatternDaoを取得する
        TonePatternDao tonePatternDao = getDb().getDaoFactory().getTonePatternDao();
        
        // 着信音パターンをDBから取得しデフォルトの音からRingerPatternのインスタンスを生成していく
        for (int i = 0; i < INCOMING_TONE_NUM; i++) {
            // Pattern ids are 1-based, so slot i of defaultTones holds the buffer for id i + 1;
            // for example i = 0 reads id 1.
            TonePattern tonePattern = tonePatternDao.read(i + 1);
            if (Utils.isNull(tonePattern)) {
                // 着信音のパターンが取得できなかった場合
                LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_GET_TONE_PATTERN.toString());
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.toast_message_fail_to_get_tone_pattern),
                        Toast.LENGTH_LONG).show();
                // Any unreadable pattern closes the screen. Returning here also skips
                // super.onDatabaseBind and leaves the later slots of defaultTones unfilled.
                finish();
                return;
            }
            
            // Both conversions return null for data they cannot map: a flag with no usable
            // frequency bit, or a pattern code outside 0 to 4.
            double [] frequencies = getFrequencies(tonePattern.getFrequency());
            ToneFrequency.Pattern toneFreqPattern = getToneFrequencyPattern(tonePattern.getFrequencyPattern());
            if (Utils.isNull(frequencies) || Utils.isNull(toneFreqPattern)) {
                // 着信音のパターンが生成できなかった場合
                LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_GET_TONE_PATTERN.toString());
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.toast_message_fail_to_get_tone_pattern),
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            
            // 着信音の音声データを生成する
            RingerPattern ringerPattern = new RingerPattern(frequencies, toneFreqPattern);
            defaultTones[i] = ringerPattern.getAudioBuffer();
        }
        
        // The base binding runs only once all eight slots of defaultTones hold a buffer.
        super.onDatabaseBind();
    }

    // 周波数のビットフラグから周波数の一覧を取得する (該当なしの場合はnull)
    private double[] getFrequencies(int freqBitFlag) {
        // Scratch array sized for every entry of CYCLE_BIT_HZ; only the first freqCount slots are
        // filled.
        double[] frequencies = new double[TonePattern.CYCLE_BIT_HZ.length];
        int freqCount = 0;
        for (int i = 0; i < TonePattern.CYCLE_BIT_HZ.length; i++) {
            // Bit i of the flag selects CYCLE_BIT_HZ[i], and bit 0 is never taken because of the i
            // != 0 test. For example, flag 0b0110 picks entries 1 and 2, in that order.
            if (((freqBitFlag >> i) & 0x01) == 1 && i != 0) {
                frequencies[freqCount] = TonePattern.CYCLE_BIT_HZ[i];
                freqCount++;
            }
        }
        
        double[] frequencyList = null;
        // A flag with no usable bit (0, or only bit 0 set) yields null, which onDatabaseBind
        // treats as a failure.
        if (freqCount == 0) {
            frequencyList = null;
        } else {
            frequencyList = new double[freqCount];
            // Copies into an exact-length array so RingerPattern sees only real frequencies.
            System.arraycopy(frequencies, 0, frequencyList, 0, freqCount);
        }
        
        return frequencyList;
    }
    
    private ToneFrequency.Pattern getToneFrequencyPattern(int freqPattern) {
        ToneFrequency.Pattern toneFreqPattern = null;
        // Codes 0 to 4 map to the five patterns; any other code leaves null, which the caller
        // reports as a failure.
        switch (freqPattern) {
        case 0: toneFreqPattern = ToneFrequency.Pattern.SINGLE; break;
        case 1: toneFreqPattern = ToneFrequency.Pattern.DOUBLE_SLOW; break;
        case 2: toneFreqPattern = ToneFrequency.Pattern.DOUBLE_FAST; break;
        case 3: toneFreqPattern = ToneFrequency.Pattern.TRIPLE; break;
        case 4: toneFreqPattern = ToneFrequency.Pattern.QUAD; break;
        }
        
        return toneFreqPattern;
    }
    /* (非 Javadoc)
     * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#source
     */
    @Override
    protected List<String> source() {
        List<String> itemList = new ArrayList<String>();
        for (int i = 0; i < INCOMING_TONE_NUM; i++) {
            // Labels are numbered 1 to 8, matching the 1-based tone number that onItemClick
            // derives from the position.
            String label = String.format(
                    getString(R.string.lp_system_incoming_sound_tone_no, (i + 1)));
            itemList.add(label);
        }
        return itemList;
    }

    /* (非 Javadoc)
     * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#title
     */
    @Override
    protected String title() {
        return getString(R.string.lp_system_incoming_sound_tone_title);
    }

    /* (非 Javadoc)
     * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#onItemClick
     */
    @Override
    protected void onItemClick(int position) {
        // Positions are 0-based and tone numbers 1-based. Position 2 gives tone 3, which plays
        // defaultTones[2] and is later dialed as "03".
        sendToneNo = position + 1;
        // The preview starts before the dialog opens and keeps looping until onOk, onCancel or
        // onPause calls stopTone.
        playTone(defaultTones[sendToneNo - 1]);
        
        showConfirmationDialog(getString(R.string.register_confirmation_text));
    }

    /* (非 Javadoc)
     * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#onCancel
     */
    @Override
    protected void onCancel() {
        stopTone();
    }
    
    /* (非 Javadoc)
     * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#onPause()
     */
    @Override
    protected void onPause() {
        // Stops the preview when the screen leaves the foreground, so the looping track does not
        // keep sounding behind other screens.
        stopTone();
        
        super.onPause();
    }

    /* (非 Javadoc)
     * @see jp.co.renviza.kt.ui.app.AbstractSystemMenuActivity#onOk
     */
    @Override
    protected void onOk() {
        stopTone();

        // Sends the registration as one sequence: extension key, enter, special dial 5002,
        // two-digit tone number, enter, the line key, enter. %02d pads tones 1 to 8 to "01"
        // through "08".
        dialing()
            .key(BasicKeyType.EXTENSION_KEY)
            .key(BasicKeyType.ENTER_KEY)
            .specialDial(5002)
            .dial(String.format("%02d", sendToneNo))
            .key(BasicKeyType.ENTER_KEY)
            .linekey(lineKeyNo)
            .key(BasicKeyType.ENTER_KEY)
            .execute();

        // When registerQuickButtonCooperationModeIf returns false, the base activity is started
        // with FLAG_ACTIVITY_CLEAR_TOP and super.onOk runs. When it returns true, neither happens
        // here.
        if (!registerQuickButtonCooperationModeIf()) {
            // ベース画面に戻る
            Intent starter = service.getBaseActivity();
            starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(starter);
            super.onOk();
        }
    }
    
    // 着信音停止処理
    private void stopTone() {
        if (Utils.isNotNull(audioTrack)) {
            // stop is called only while the track is playing, but release always runs. The field
            // is then cleared, so a second stopTone call does nothing.
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
            }
            audioTrack.release();
            audioTrack = null;
        }
    }
    
    // 着信音再生処理
    private void playTone(short [] toneData) {
        // Size in bytes: 1 channel × 16 bits / 8 = 2 bytes per sample. The 44100-sample buffer
        // therefore needs 88200 bytes, exactly one static clip.
        int bufferSize = (CHANNEL * 1 * BITRATE / 8 * toneData.length);
        // MODE_STATIC requires the whole clip to be written before play, which the write below
        // does. Mono and ENCODING_PCM_16BIT match CHANNEL and BITRATE.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                SAMPLERATE,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STATIC);

        // 音声の書き込み
        audioTrack.write(toneData, 0, toneData.length);

        // 音声コンテンツ再生
        audioTrack.setStereoVolume(1.0f, 1.0f);
        // A loop count of -1 repeats the span from sample 0 to the end without limit, so the
        // one-second clip sounds continuously until stopTone.
        audioTrack.setLoopPoints(0, toneData.length, -1);
        audioTrack.play();
    }

    
    //===================================================================================
    // 以下音声生成処理
    //===================================================================================

    private static final int BITRATE = 16;
    /**
     * These constants feed both the byte size in playTone and every sample count and slot boundary
     * in RingerPattern, so changing SAMPLERATE changes all of them.
     */
    private static final int SAMPLERATE = 44100;
    private static final int CHANNEL = 1;
    
    /**
     * Builds one PCM buffer in its constructor from up to four frequencies and a Pattern. on and
     * durations describe eight segments, samples is the total length and setSample is the write
     * cursor shared by all segments.
     */
    private class RingerPattern {
        boolean[] on = new boolean[8];
        int[] durations = new int[8];
        int samples = 0;
        int setSample = 0;
        short[] audioBuffer;

        RingerPattern(double[] frequencies, ToneFrequency.Pattern frequencyPattern) {
            // 1000msの音声を生成する
            on[0] = true;  durations[0] = 1000;
            // Only segment 0 has a length; segments 1 to 7 are 0 ms, and rendering stops at the
            // first zero, so the output is a single 1000 ms segment.
            on[1] = true; durations[1] = 0;
            on[2] = true; durations[2] = 0;
            on[3] = true; durations[3] = 0;
            on[4] = true; durations[4] = 0;
            on[5] = true; durations[5] = 0;
            on[6] = true; durations[6] = 0;
            on[7] = true; durations[7] = 0;

            // Sorts ascending in place, in the caller's array, so freq[0] is always the lowest.
            // For example, {1000, 500} becomes freq = {500, 1000, 0, 0}.
            Arrays.sort(frequencies);
            double [] freq = new double[4];
            // Slots beyond the available frequencies are 0, and a 0 Hz slot renders as silence
            // because sin(0) is 0. For example, TRIPLE with two frequencies leaves slots 2 and 6
            // silent.
            for (int i = 0; i < 4; i++) {
                if (i < frequencies.length) {
                    freq[i] = frequencies[i];
                } else {
                    freq[i] = 0;
                }
            }

            double [] freqPatternEvery125ms = new double[8];
            // Fills the eight slots played in order within each cycle. SINGLE holds freq[0],
            // DOUBLE_SLOW alternates in pairs, DOUBLE_FAST alternates every slot, TRIPLE runs
            // 0,1,2,1 and QUAD runs 0,1,2,3.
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
            }

            // 必要なバッファ数を算出
            samples = (durations[0] + durations[1] + durations[2] + durations[3]
                    + durations[4] + durations[5] + durations[6] + durations[7]) * SAMPLERATE / 1000;

            // TODO channelは1で決め打ちしている
            audioBuffer = new short[samples * 1];

            // Segments render back to back through setSample. With only segment 0 set, the loop
            // writes 1000 × 44100 / 1000 = 44100 samples, exactly filling audioBuffer.
            for (int ct = 0; ct < 8; ct++) {
                if (durations[ct] == 0) {
                    break;
                }
                for (int cd = 0; cd < durations[ct] * SAMPLERATE / 1000; cd++) {
                    // 200ms周期を25msごとの8区間に分けて周波数を切り替える
                    int pos = setSample % (SAMPLERATE * 200 / 1000);
                    if (pos < SAMPLERATE * 25 / 1000) {
                        // Amplification 1 and modulation 0 give a plain sine between -1 and 1;
                        // multiplying by 32767 maps it onto the 16-bit sample range.
                        audioBuffer[setSample] = (short) (generateSignal(setSample, on[ct], freqPatternEvery125ms[0], 1, 0, 0) * 32767);
                    } else if (pos < SAMPLERATE * 50 / 1000) {
                        audioBuffer[setSample] = (short) (generateSignal(setSample, on[ct], freqPatternEvery125ms[1], 1, 0, 0) * 32767);
                    } else if (pos < SAMPLERATE * 75 / 1000) {
                        audioBuffer[setSample] = (short) (generateSignal(setSample, on[ct], freqPatternEvery125ms[2], 1, 0, 0) * 32767);
                    } else if (pos < SAMPLERATE * 100 / 1000) {
                        audioBuffer[setSample] = (short) (generateSignal(setSample, on[ct], freqPatternEvery125ms[3], 1, 0, 0) * 32767);
                    } else if (pos < SAMPLERATE * 125 / 1000) {
                        audioBuffer[setSample] = (short) (generateSignal(setSample, on[ct], freqPatternEvery125ms[4], 1, 0, 0) * 32767);
                    } else if (pos < SAMPLERATE * 150 / 1000) {
                        audioBuffer[setSample] = (short) (generateSignal(setSample, on[ct], freqPatternEvery125ms[5], 1, 0, 0) * 32767);
                    } else if (pos < SAMPLERATE * 175 / 1000) {
                        audioBuffer[setSample] = (short) (generateSignal(setSample, on[ct], freqPatternEvery125ms[6], 1, 0, 0) * 32767);
                    } else {
                        audioBuffer[setSample] = (short) (generateSignal(setSample, on[ct], freqPatternEvery125ms[7], 1, 0, 0) * 32767);
                    }
                    // The cursor is never reset between segments, so each segment continues where
                    // the previous one ended.
                    setSample++;
                }
            }

        }

        /**
         * Returns the array itself, so defaultTones shares it with this object.
         */
        public short[] getAudioBuffer() {
            return audioBuffer;
        }

        /*
         * ボリューム、周波数、変調度を指定すると指定サンプル位置の音波を生成する
         */
        public double generateSignal(int frame, boolean on, double carrerfrequency, double amplification,
                double modulation, double signalfrequency) {
            // Time comes from the absolute sample index, so a frequency that spans adjacent slots
            // keeps a continuous phase.
            double second = (double) frame / (double) SAMPLERATE;
            if (on) {
                // A carrier sine plus two sidebands at carrier ± signalfrequency, each scaled by
                // modulation / 200. With modulation 0 both sidebands vanish, leaving
                // sin(2π·f·t)·amplification.
                return Math.sin(2.0 * Math.PI * carrerfrequency * second) * amplification + amplification
                        * modulation / 100 / 2
                        * Math.sin(2.0 * Math.PI * (carrerfrequency - signalfrequency) * second)
                        + amplification * modulation / 100 / 2
                        * Math.sin(2.0 * Math.PI * (carrerfrequency + signalfrequency) * second);
            } else {
                // An off segment yields silence.
                return 0;
            }
        }
    }
}
