/*
 * Plays prioritised tones, melodies and vibration for the program's own call handling, and mutes
 * them while another phone call is active. Each requested tone is kept in a sorted map keyed by
 * ToneId. start plays a tone only if its id does not sort after the one now playing, and
 * stop(toneId) hands playback to the first remaining key that starts without an IOException. play
 * picks the output: nothing or vibration for ring-stream tones when the ringer is silent or set to
 * vibrate, the melody player for melody, hold and congestion tones, or a generated PCM buffer in a
 * static AudioTrack for the rest. setContext and setDaoFactory must be called before any start,
 * because play uses the audio manager, the assets, the telephony service and the melody list they
 * set up.
 */
package jp.co.renviza.kt.media.nx;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

import jp.co.renviza.kt.bean.IncomingMelody;
import jp.co.renviza.kt.command.alpha.NxToneId;
import jp.co.renviza.kt.command.alpha.ToneId;
import jp.co.renviza.kt.common.Chime;
import jp.co.renviza.kt.common.Chime.RingChimeMode;
import jp.co.renviza.kt.common.EachModelConfig;
import jp.co.renviza.kt.common.NxMusicPlayer;
import jp.co.renviza.kt.common.Tone;
import jp.co.renviza.kt.common.Tone.ToneType;
import jp.co.renviza.kt.common.VibrateManager;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.database.IncomingMelodyDao;
import jp.co.renviza.kt.media.TonePlayer;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * Every public entry point and the AudioTrack marker callback are synchronized on this instance,
 * so tone state changes one call at a time.
 */
public class NxTonePlayer implements TonePlayer, AudioTrack.OnPlaybackPositionUpdateListener {

    /**
     * 楽曲データ再生プレイヤー種別
     * 
     */
    private enum AudioPlayerType {
        /**
         * PLAYER_TYPE_SILENT and PLAYER_TYPE_VIBRATION only record how a ring-stream tone was
         * handled. stopPlayer releases no player for SILENT and only cancels the vibrator for
         * VIBRATION.
         */
        PLAYER_TYPE_NOTHING, PLAYER_TYPE_AUDIOTRACK, PLAYER_TYPE_NXMEDIAPLAYER, PLAYER_TYPE_VIBRATION, PLAYER_TYPE_SILENT
    }

    /*---------------------------- 定数 ----------------------------*/
    protected static final int AUDIO_TRACK_TAIL_OFFSET_FOR_CALLBACK = 160;
    /**
     * Bits per 16-bit sample, so createAudioTrack allocates 2 bytes per short in the generated
     * buffer.
     */
    protected static final int BITRATE = 16;
    private static final int TONE_FILTER_SLOPE_PERIOD = 20;

    /**
     * Volume used for a tone whose own isMute() is true while the player-level mute is off.
     */
    private static final float MUTE_ATTENUATION = EachModelConfig.TONE_ATTENUATION.toFloat();
    private static final String HOLD_RESOURCE_PATH =
            EachModelConfig.HOLD_RESOURCE_PATH.toString();
    private static final String CONGESTION_RESOURCE_PATH =
            EachModelConfig.CONGESTION_RESOURCE_PATH.toString();
    /**
     * Every vibrate call in this class passes this pattern with 0 as the second argument.
     */
    private static final long[] VIBRATION_PATTERN = { 0, 1000, 2000 };

    /**
     * SGCのスピーカ出力鳴動対象.
     */
    private static final Set<ToneType> SGC_SPEAKER_OUTPUT_SET;
    static {
        // For SGC_TONE, only these tone types go to STREAM_RING in getStreamType. Other SGC types
        // stay on STREAM_VOICE_CALL.
        Set<ToneType> set = new HashSet<ToneType>();
        set.add(ToneType.BT);
        set.add(ToneType.BT380);
        set.add(ToneType.ROT);
        set.add(ToneType.PDT);
        set.add(ToneType.SDT);
        set.add(ToneType.CDT);
        SGC_SPEAKER_OUTPUT_SET = Collections.unmodifiableSet(set);
    }

    /*---------------------------- フィールド ----------------------------*/

    /** コンテキスト */
    private Context context = null;

    /** <鳴動ID,鳴動パターン情報>のTreeMap(Key:優先度) */
    private SortedMap<ToneId, Tone> tones = Utils.newTreeMap();

    /** トーン生成器 */
    private ToneGenerator generator = new ToneGenerator(TONE_FILTER_SLOPE_PERIOD);

    /** AudioTrack */
    private AudioTrack audioTrack = null;

    /** メロディプレイヤー */
    private NxMusicPlayer nxMelodyPlayer = new NxMusicPlayer();

    /** バイブレーション */
    private VibrateManager vibrator = VibrateManager.getInstance();

    /** 現在鳴動中のID */
    private ToneId playingToneId = null;

    /** 楽曲データ/Videoデータ再生プレイヤー種別 */
    private AudioPlayerType playerType = AudioPlayerType.PLAYER_TYPE_NOTHING;

    /** 非圧縮系ファイルリソース保有用クラス */
    private AssetManager assetManager = null;

    /** 着信メロディDAO */
    private IncomingMelodyDao incomingMelodyDao = null;

    /** 着信メロディリスト */
    private List<? extends IncomingMelody> melodyList = null;

    /** 音声マネージャ */
    private AudioManager audioManager = null;

    /** ラッチに保持しておいたチャイムデータ */
    private Chime latestChime = null;

    /** Mute状態かどうかを判断 */
    private boolean isMute = false;

    /** バイブが鳴動中かどうかを判断 */
    private boolean isActiveVibration = false;

    /*---------------------------- コンストラクタ ----------------------------*/

    /**
     * コンストラクタ
     */
    public NxTonePlayer() {

    }

    /*---------------------------- publicメソッド ----------------------------*/

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.renviza.kt.media.TonePlayer#mute()
     */
    @Override
    public synchronized void mute() {
        // mute() toggles rather than sets the flag. That is why muteByOtherPhoneCallState checks
        // isMute before calling it, and calling it twice restores the previous state.
        isMute = !isMute;
        // For the vibration, silent and idle states only the flag changes. It takes effect the
        // next time play calls setVolume.
        switch (playerType) {
            case PLAYER_TYPE_AUDIOTRACK:
                if (isMute) {
                    audioTrack.setStereoVolume(AudioTrack.getMinVolume(),
                            AudioTrack.getMinVolume());
                }
                else {
                    // Unmuting goes through setVolume, which gives MUTE_ATTENUATION to a tone
                    // whose isMute() is true and 1.0 to any other tone.
                    setVolume(playerType, getPlayingTone());
                }
                break;
            case PLAYER_TYPE_NXMEDIAPLAYER:
                if (isMute) {
                    nxMelodyPlayer.setVolume(0.0f, 0.0f);
                }
                else {
                    setVolume(playerType, getPlayingTone());
                }
                break;
            default:
                break;
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.renviza.kt.media.TonePlayer#stop()
     */
    @Override
    public synchronized void stop() {
        // The map is cleared before stopPlayer and this method never calls stop(toneId), so no
        // queued tone takes over after a full stop.
        tones.clear();

        stopPlayer();
        // Clearing the latch means a later continuous-mode chime throws IOException in play until
        // a non-continuous chime is played again.
        latestChime = null;

        isMute = false;
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.renviza.kt.media.TonePlayer#start(jp.co.renviza.kt.command.alpha.ToneId
     * , jp.co.renviza.kt.common.Tone)
     */
    @Override
    public synchronized void start(ToneId toneId, Tone tone) throws IOException {
        // The tone is recorded even when it does not play now, so stop(toneId) can start it once
        // the tones ahead of it are removed.
        tones.put(toneId, tone);
        if (!Utils.isEqual(playerType, AudioPlayerType.PLAYER_TYPE_NOTHING)) {
            // A result above 0 means the new id sorts after the playing one, so it stays queued.
            // An equal id, for example the same id restarted with a new Tone, replaces the current
            // playback.
            if (((NxToneId) toneId).compareTo((NxToneId) playingToneId) > 0) {
                return;
            }
            stopPlayer();
        }

        play(toneId, tone);
        // Set only after play returns normally. If play throws, stopPlayer has already left
        // playingToneId null.
        playingToneId = toneId;
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.renviza.kt.media.TonePlayer#stop(jp.co.renviza.kt.command.alpha.ToneId
     * )
     */
    @Override
    public synchronized void stop(ToneId toneId) {
        // Removing the id first keeps the loop below from picking the tone being stopped. Stopping
        // an id that is only queued just drops it from the map.
        tones.remove(toneId);
        if (!Utils.isEqual(playerType, AudioPlayerType.PLAYER_TYPE_NOTHING)
                && Utils.isEqual(playingToneId, toneId)) {

            stopPlayer();
            // Keys are visited in priority order, so the highest remaining priority comes first.
            for (ToneId toselectToneId : tones.keySet()) {
                Tone toselectTone = tones.get(toselectToneId);
                // A failed replacement is logged and the next remaining tone is tried.
                try {
                    play(toselectToneId, toselectTone);
                } catch (IOException e) {
                    LoggerManager.getLogger("kt.media.nx").warning(e.toString());
                    continue;
                }
                playingToneId = toselectToneId;
                break;
            }
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.renviza.kt.media.TonePlayer#stopSpeakerOutputTone()
     */
    @Override
    public synchronized void stopSpeakerOutputTone() {
        // Only tones routed to STREAM_RING are stopped. Voice-call tones keep playing. Stopping
        // one can start the next queued tone, which may itself use the ring stream.
        if (Utils.isNotNull(playingToneId)) {
            Tone playingTone = getPlayingTone();
            int streamType = getStreamType(playingToneId, playingTone);
            if (streamType == AudioManager.STREAM_RING) {
                stop(playingToneId);
            }
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * android.media.AudioTrack#OnPlaybackPositionUpdateListener#onPeriodicNotification
     * (android.media.AudioTrack)
     */
    @Override
    public void onPeriodicNotification(AudioTrack track) {
        // The period is set to the full buffer length in setAudioTrack. This callback only logs
        // and changes no state.
        LoggerManager.getLogger("kt.media.nx").warning(
                "PositionNotificationPeriod");
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * android.media.AudioTrack#OnPlaybackPositionUpdateListener#onMarkerReached
     * (android.media.AudioTrack)
     */
    @Override
    public synchronized void onMarkerReached(AudioTrack track) {
        // 鳴動もしくはBGM鳴動をAudioTrackで行っている場合
        if (track == audioTrack && Utils.isNotNull(playingToneId)) {
            // The track comparison ignores callbacks from a track that has already been replaced.
            // Stopping the finished one-shot tone removes it from the map and starts the next
            // remaining tone.
            stop(playingToneId);
        }
    }

    /*---------------------------- パッケージ内メソッド ----------------------------*/

    /**
     * 呼接続状態変化通知をうける。
     * 
     * @param callState
     *            TelephonyManager.getCallState()の戻り値と同様の値を指定する。
     *            ただし、他テレフォニーマネージャを利用している場合は使い分けが必要。
     */
    void onOtherPhoneCallStateChange(int callState) {
        // Call states are expected as TelephonyManager.CALL_STATE_* values. Any other value leaves
        // the mute state unchanged.
        muteByOtherPhoneCallState(callState);
    }

    /**
     * コンテキストを設定する。
     * 
     * @param context
     *            コンテキスト
     */
    void setContext(Context context) {
        // play reads audioManager and assetManager, and getTelephonyManager uses context, so this
        // must run before the first start.
        this.context = context;
        this.assetManager = this.context.getResources().getAssets();
        this.audioManager = (AudioManager) this.context
                .getSystemService(Context.AUDIO_SERVICE);
        this.vibrator.setContext(context);
    }

    /**
     * DAOFactoryを設定する。
     * 
     * @param daoFactory
     */
    public void setDaoFactory(DaoFactory daoFactory) {
        this.incomingMelodyDao = daoFactory.getIncomingMelodyDao();
        // play indexes this list with melodyNo - 1, so it must hold at least 16 entries for every
        // melody number it accepts.
        this.melodyList = incomingMelodyDao.find();
    }

    /*---------------------------- privateメソッド ----------------------------*/

    private synchronized void muteByOtherPhoneCallState(int newState) {
        // Brings the toggle-style mute in line with the call state: unmuted when idle, muted while
        // ringing or off-hook.
        switch (newState) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (isMute) {
                    mute();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                if (!isMute) {
                    mute();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (!isMute) {
                    mute();
                }
                break;
        }
        // Runs for every state value. It only has an effect while a ring tone is being handled by
        // vibration.
        modifyVibration(newState);
    }

    private void modifyVibration(int newState) {
        // Starts the pattern when idle or off-hook if it is not running. While ringing it only
        // clears the flag, without calling cancel, so the next idle or off-hook state starts the
        // pattern again.
        if (playerType.equals(AudioPlayerType.PLAYER_TYPE_VIBRATION)) {
            switch (newState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (!isActiveVibration) {
                        vibrator.vibrate(VIBRATION_PATTERN, 0);
                        isActiveVibration = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (isActiveVibration) {
                        isActiveVibration = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (!isActiveVibration) {
                        vibrator.vibrate(VIBRATION_PATTERN, 0);
                        isActiveVibration = true;
                    }
                    break;
            }
        }
    }

    /**
     * TelephonyManager.getCallState()の戻り値を取得する。
     * 
     * @return TelephonyManager.getCallState()の戻り値
     */
    private int getOtherPhoneCallState() {
        return getTelephonyManager().getCallState();
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    private void play(ToneId toneId, Tone tone) throws IOException {

        AudioStartInterrupt.audioStartIntterupt(tone);

        // The call state is read again on every play, so a tone started during another call begins
        // muted.
        int newState = getOtherPhoneCallState();
        muteByOtherPhoneCallState(newState);

        // The ringer mode only changes ring-stream tones. Voice-call tones fall through and play
        // normally in every mode.
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            if (getStreamType(toneId, tone) == AudioManager.STREAM_RING) {
                playerType = AudioPlayerType.PLAYER_TYPE_SILENT;
                return;
            }
        }
        else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            if (getStreamType(toneId, tone) == AudioManager.STREAM_RING) {
                playerType = AudioPlayerType.PLAYER_TYPE_VIBRATION;
                // If an incoming call is ringing, no vibration starts now. modifyVibration starts
                // the pattern when the state moves to idle or off-hook.
                if (newState == TelephonyManager.CALL_STATE_RINGING) {
                    isActiveVibration = false;
                    return;
                }
                vibrator.vibrate(VIBRATION_PATTERN, 0);
                isActiveVibration = true;
                return;
            }
        }

        // Melody numbers 1 to 16 map to list index melodyNo - 1. For example, melodyNo 3 reads
        // index 2, and if that entry has an empty path the asset "melody/preset_melody_03.wav" is
        // used.
        if (tone.getType().equals(ToneType.MELODY)) {
            int melodyNo = tone.getMelodyNo();
            if (melodyNo < 1
                    || melodyNo > 16) {
                throw new IOException();
            }

            // データベースから取得
            IncomingMelody incomingMeldoy = melodyList.get(melodyNo - 1);
            String userMelodyFilePath = incomingMeldoy.getMelodyFilePath();

            // A melody marked none plays nothing and leaves playerType at PLAYER_TYPE_NOTHING. The
            // next start then plays without a priority check, even though start still sets
            // playingToneId.
            if (!incomingMeldoy.isNone()) {
                // ファイルを再生する
                nxMelodyPlayer.setAudioStreamType(
                        getStreamType(toneId, tone)
                        );
                try {
                    // A non-empty stored path means a user file. An empty one selects the numbered
                    // preset asset.
                    if (userMelodyFilePath.length() > 0) {
                        // ユーザーメロディの場合
                        nxMelodyPlayer.setDataSource(userMelodyFilePath);
                    }
                    else {
                        String filePath = String.format("melody/preset_melody_%02d.wav",
                                melodyNo);
                        AssetFileDescriptor afd = assetManager.openFd(filePath);
                        nxMelodyPlayer.setDataSource(afd);
                    }
                } catch (IOException e) {
                    throw e;
                }

                // The volume is applied before play(), so the melody starts at the level set by
                // the mute flags.
                setVolume(AudioPlayerType.PLAYER_TYPE_NXMEDIAPLAYER, tone);

                playerType = AudioPlayerType.PLAYER_TYPE_NXMEDIAPLAYER;
                nxMelodyPlayer.play();
            }
        }
        else if (tone.getType().equals(ToneType.HOLD)) {
            AssetFileDescriptor afd = assetManager.openFd(HOLD_RESOURCE_PATH);
            nxMelodyPlayer.setAudioStreamType(
                    getStreamType(toneId, tone)
            );
            nxMelodyPlayer.setDataSource(afd);

            setVolume(AudioPlayerType.PLAYER_TYPE_NXMEDIAPLAYER, tone);

            playerType = AudioPlayerType.PLAYER_TYPE_NXMEDIAPLAYER;
            nxMelodyPlayer.play();
        }
        else if (tone.getType().equals(ToneType.CONGESTION)) {
            AssetFileDescriptor afd = assetManager.openFd(CONGESTION_RESOURCE_PATH);
            nxMelodyPlayer.setAudioStreamType(
                    getStreamType(toneId, tone)
            );
            nxMelodyPlayer.setDataSource(afd);

            setVolume(AudioPlayerType.PLAYER_TYPE_NXMEDIAPLAYER, tone);

            playerType = AudioPlayerType.PLAYER_TYPE_NXMEDIAPLAYER;
            nxMelodyPlayer.play();
        }
        else {
            // A continuous-mode chime replays the last chime latched from a non-continuous one.
            // With nothing latched, play fails with an IOException, and stop(toneId) then moves on
            // to the next tone.
            if (tone.getType().equals(ToneType.CHM)) {
                // ラッチに保持しておいたチャイムデータをセットする
                if (tone.getChime().getRingMode().equals(RingChimeMode.RING_MODE_CONTINUOUS)) {
                    if (Utils.isNotNull(latestChime)) {
                        tone.setChime(latestChime);
                    }
                    else {
                        LoggerManager.getLogger("kt.media.nx").warning(
                                Messages.LOG_FAIL_TO_GET_PREVIOUS_CHIME_DATA.toString());
                        throw new IOException();
                    }
                }
                else {
                    // ラッチに保持しておく
                    latestChime = tone.getChime();
                }
            }

            // The generated sample count sets both the buffer size in createAudioTrack and the
            // loop and marker positions in setAudioTrack.
            short[] video = generator.generate(tone);

            createAudioTrack(getStreamType(toneId, tone), video);
            // setAudioTrack reads the tone back from the map by toneId, so the tone must already
            // be in tones. start and stop(toneId) both ensure this.
            setAudioTrack(toneId, video);
            
            setVolume(AudioPlayerType.PLAYER_TYPE_AUDIOTRACK, tone);

            playerType = AudioPlayerType.PLAYER_TYPE_AUDIOTRACK;
            // The player type is set before play() starts, so a marker callback sees
            // PLAYER_TYPE_AUDIOTRACK.
            audioTrack.play();
        }
    }

    /**
     * play builds a new AudioTrack for each tone, so the old one is released and dropped here. The
     * melody player is only stopped and is reused for later tones.
     */
    private void stopPlayer() {
        switch (playerType) {
            case PLAYER_TYPE_AUDIOTRACK:
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
                break;
            case PLAYER_TYPE_NXMEDIAPLAYER:
                nxMelodyPlayer.stop();
                break;
            case PLAYER_TYPE_VIBRATION:
                vibrator.cancel();
                isActiveVibration = false;
                break;
            default:
                break;
        }
        // Resetting both fields means no tone is treated as playing until play and start set them
        // again.
        playerType = AudioPlayerType.PLAYER_TYPE_NOTHING;
        playingToneId = null;
    }

    /**
     * ボリュームを設定する。
     * 
     * @param playerType
     * @param tone
     */
    private void setVolume(AudioPlayerType playerType, Tone tone) {
        // Precedence: the player-level mute gives minimum volume, then the tone's own mute gives
        // MUTE_ATTENUATION, and otherwise full volume of 1.0.
        switch (playerType) {
            case PLAYER_TYPE_AUDIOTRACK:
                if (isMute) {
                    audioTrack.setStereoVolume(AudioTrack.getMinVolume(),
                            AudioTrack.getMinVolume());
                }
                else if (Utils.isNotNull(tone) && tone.isMute()) {
                    audioTrack.setStereoVolume(MUTE_ATTENUATION, MUTE_ATTENUATION);
                }
                else {
                    audioTrack.setStereoVolume(1.0f, 1.0f);
                }
                break;
            case PLAYER_TYPE_NXMEDIAPLAYER:
                if (isMute) {
                    nxMelodyPlayer.setVolume(0.0f, 0.0f);
                }
                else if (Utils.isNotNull(tone) && tone.isMute()) {
                    nxMelodyPlayer.setVolume(MUTE_ATTENUATION, MUTE_ATTENUATION);
                }
                else {
                    nxMelodyPlayer.setVolume(1.0f, 1.0f);
                }
                break;
            default:
                break;
        }
    }

    /**
     * AudioTrackを設定する。
     * 
     * @param toneId
     * @param video
     */
    private void setAudioTrack(ToneId toneId, short[] video) {
        // Static mode requires the whole buffer to be written before play(). The marker and period
        // set here are moved below for one-shot tones.
        audioTrack.write(video, 0, video.length);
        audioTrack.setNotificationMarkerPosition(video.length);
        audioTrack.setPositionNotificationPeriod(video.length);

        Tone saveTone = tones.get(toneId);
        // チャイムの場合
        if (saveTone.getType().equals(ToneType.CHM)) {
            Chime chime = saveTone.getChime();
            // 継続鳴動の場合は無限に繰り返す
            if (Utils.isNotNull(chime) 
                    && Utils.isEqual(chime.getRingMode(), RingChimeMode.RING_MODE_ENDLESS)) {
                // A loop count of -1 repeats the whole buffer until stopPlayer, so no marker
                // callback ends the tone.
                audioTrack.setLoopPoints(0, video.length,
                        -1);
            }
            else {
                audioTrack.setPlaybackPositionUpdateListener(this);
                // The marker sits 160 samples before the end. For a 8820-sample buffer it is at
                // 8660, and onMarkerReached then stops the tone and hands off to the next one.
                audioTrack.setNotificationMarkerPosition(video.length
                        - AUDIO_TRACK_TAIL_OFFSET_FOR_CALLBACK);
            }
        }
        else if (tones.get(toneId).getCycle() >= 0) {
            audioTrack.setLoopPoints(0, video.length,
                    -1);
        }
        else {
            audioTrack.setPlaybackPositionUpdateListener(this);
            audioTrack.setNotificationMarkerPosition(video.length
                    - AUDIO_TRACK_TAIL_OFFSET_FOR_CALLBACK);

        }
    }

    /**
     * AudioTrackを作成する。
     * 
     * @param audioStreamType
     * @param video
     */
    private void createAudioTrack(int audioStreamType, short[] video) {
        // Mono 16-bit PCM at 44100 Hz in static mode. The byte size is 1 × 16 × length / 8, so
        // 4410 samples (0.1 s) need 8820 bytes.
        int streamType = audioStreamType;
        int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSizeInBytes =
                (1 * BITRATE * video.length) / 8;
        int mode = AudioTrack.MODE_STATIC;
        audioTrack = new AudioTrack(streamType, 44100, channelConfig,
                audioFormat, bufferSizeInBytes, mode);

        // When the model config enables it, every track gets the listener. One-shot tones also
        // register it in setAudioTrack regardless of this setting.
        if (EachModelConfig.CAN_TONE_UPDATE_LISTEN.toBoolean()) {
            audioTrack.setPlaybackPositionUpdateListener(this);
        }
    }

    /**
     * ストリームタイプを取得する。
     * 
     * @param toneId
     * @param tone
     * @return
     */
    private int getStreamType(ToneId toneId, Tone tone) {
        // STREAM_VOICE_CALL is the default. When the model config enables it, a tone whose
        // isMute() is true stays on it before any id check.
        int streamType = AudioManager.STREAM_VOICE_CALL;
        if (EachModelConfig.USE_STREAM_VOICE_CALL_BUSY_INCOMING.toBoolean()
                && Utils.isNotNull(tone)) {
            if (tone.isMute()) {
                streamType = AudioManager.STREAM_VOICE_CALL;
                return streamType;
            }
        }

        // PGC, RGC and STC tones always ring on STREAM_RING. SGC_TONE does so only for the types
        // in SGC_SPEAKER_OUTPUT_SET, and that branch needs a non-null tone.
        if (Utils.isEqual(toneId, NxToneId.PGC_TONE)
                || Utils.isEqual(toneId, NxToneId.RGC_TONE)
                || Utils.isEqual(toneId, NxToneId.STC_TONE)) {
            streamType = AudioManager.STREAM_RING;
        }
        else if (Utils.isEqual(toneId, NxToneId.SGC_TONE)) {
            if (SGC_SPEAKER_OUTPUT_SET.contains(tone.getType())) {
                streamType = AudioManager.STREAM_RING;
            }
        }
        return streamType;
    }

    /**
     * Returns null when nothing is playing or when the playing id has already been removed from
     * the map. setVolume then applies full volume unless the player is muted.
     */
    private Tone getPlayingTone() {
        Tone tone = null;
        if (Utils.isNotNull(playingToneId)) {
            tone = tones.get(playingToneId);
        }
        return tone;
    }
}
