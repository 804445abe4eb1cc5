/*
 * Plays a short clip through a voice-call AudioTrack before audio or a tone starts, or does
 * nothing, depending on which constant the model configuration names. The static initializer reads
 * the clip resource into a byte array once, when the enum is first used. getInstance maps the
 * configured name to a constant on each call. The two static audioStartIntterupt entry points pick
 * that constant and call one of its run methods, and the tone variant plays the clip only for tone
 * types in a fixed set.
 */
package jp.co.renviza.kt.media.nx;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.logging.Logger;

import jp.co.renviza.kt.common.EachModelConfig;
import jp.co.renviza.kt.common.Tone;
import jp.co.renviza.kt.common.Tone.ToneType;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 音喋り割り込み機能を提供するクラスです。
 *
 */
public enum AudioStartInterrupt {
    /** 処理なし. */
    NOP {
        @Override
        public void run() {
            LOGGER.fine("割込み処理：なし");
        }
        // Ignores the tone type and only logs, so both entry points behave the same under NOP.
        @Override
        public void run(final ToneType toneType) {
            run();
        }
    },

    /** 無音ファイルを再生します. */
    SOUNDLESS {
        @Override
        public void run() {
            LOGGER.fine("割込み処理：あり(1)");
            // Static-mode track sized to hold exactly the loaded bytes at 8000 Hz, 16-bit mono; in
            // this mode the whole clip must be written before play.
            AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
                    8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    SOUNDLESS_FILE_BYTES.length, AudioTrack.MODE_STATIC);
            track.write(SOUNDLESS_FILE_BYTES, 0, SOUNDLESS_FILE_BYTES.length);
            // A loop count of -1 repeats the looped region until stop is called, so the short clip
            // keeps sounding through the sleep below.
            track.setLoopPoints(0, SOUNDLESS_FILE_BYTES.length / 4, -1);
            // Both channels are set to zero gain, so the track is inaudible whatever the bytes
            // hold.
            track.setStereoVolume(0f, 0f);
            track.play();
            try {
                // Lets the track run for about 10 ms before stop and release; every call builds a
                // new track, so each one must be released here.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                LOGGER.warning(Messages.INTERRUPTED_AUDIOTRACK_PLAY.toString());
                // Stub to still guarantee that the receiver of this
                // interruption will be notified.
                Thread.currentThread().interrupt();
            }
            track.stop();
            track.release();
        }

        @Override
        public void run(final ToneType toneType) {
            LOGGER.fine("割込み処理：あり(2)");
            // Tone types outside this set only log and return without touching audio.
            if (TONE_TYPES_FOR_SOUNDLESS.contains(toneType)) {
                run();
            }
        }
    };

    private static final String SOUNDLESS_FILE_PATH = "soundless_10ms_mono.PCM";

    private static final Logger LOGGER = LoggerManager
            .getLogger("kt.media.nx");

    /**
     * Tone types for which SOUNDLESS plays its clip; membership is checked by enum constant.
     */
    private static final EnumSet<ToneType> TONE_TYPES_FOR_SOUNDLESS = EnumSet
            .of(ToneType.PDT, ToneType.SDT, ToneType.RBT, ToneType.SRBT,
                    ToneType.BT, ToneType.CDT, ToneType.SPR_1,
                    ToneType.BC_CHIME, ToneType.BT380, ToneType.ROT);

    private static final byte[] SOUNDLESS_FILE_BYTES;

    static {
        // If the resource is missing, class initialization fails, so every later use of this enum
        // throws NoClassDefFoundError instead of skipping playback.
        final InputStream is = AudioStartInterrupt.class
                .getResourceAsStream(SOUNDLESS_FILE_PATH);
        if (Utils.isNull(is)) {
            throw new ExceptionInInitializerError();
        }
        final BufferedInputStream bis = new BufferedInputStream(is);
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        try {
            // Copies the stream in 1024-byte chunks until read returns -1; the array is taken only
            // after the loop, so a read failure never leaves a partial clip.
            for (int readBytes = bis.read(buffer); readBytes != -1; readBytes =
                    bis.read(buffer)) {
                bos.write(buffer, 0, readBytes);
            }
            bos.flush();
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        } finally {
            // 静的イニシャライザでのclose処理
            Utils.closeQuietly(bos);
            Utils.closeQuietly(bis);
            Utils.closeQuietly(is);
        }

        SOUNDLESS_FILE_BYTES = bos.toByteArray();
    }

    /**
     * 登録情報から実行するインスタンスを取得します。
     *
     * @return 実行する音声再生タイプ
     */
    public static AudioStartInterrupt getInstance() {
        AudioStartInterrupt instance;
        try {
            // valueOf needs the configured text to match a constant name exactly, case included;
            // anything else falls back to NOP below.
            instance =
                    valueOf(EachModelConfig.AUDIO_START_INTERRUPT_PROCESS
                            .toString());
        } catch (IllegalArgumentException e) {
            // 例外の発生は端末設定値であるString優先種別の値がenumにない場合
            // その場合は割込処理はしない
            LOGGER.warning(Messages.AUDIO_PLAY_TYPE_FAILED.toString());
            instance = NOP;
        }

        return instance;
    }

    /**
     * リソースから再生対象の無音ファイルを再生します。
     */
    public static void audioStartIntterupt() {
        final AudioStartInterrupt audioStartInterrupt = getInstance();
        audioStartInterrupt.run();
    }

    /**
     * リソースから再生対象の無音ファイルを再生します。
     *
     * @param tone
     *            トーン
     */
    public static void audioStartIntterupt(final Tone tone) {
        // A null tone logs and returns before the configuration is read, so no interrupt runs at
        // all.
        if (Utils.isNull(tone)) {
            LOGGER.warning(Messages.AUDIO_PLAY_TONE_TYPE_FAILED.toString());
            return;
        }
        final AudioStartInterrupt audioStartInterrupt = getInstance();
        audioStartInterrupt.run(tone.getType());
    }

    /**
     * 音喋り割り込み処理を行います。
     */
    public abstract void run();

    /**
     * 音喋り割り込み処理を行います。
     *
     * @param toneType
     *            トーン種別
     */
    public abstract void run(ToneType toneType);
}
