package jp.co.renviza.kt.media.nx;

import java.io.IOException;

import jp.co.renviza.kt.media.VideoPlayer;

/**
 * ビデオ再生に関する機能を提供する。
 * 
 */
public class NxVideo implements VideoPlayer {

    /* -- コンストラクタ メソッド -- */

    /**
     * コンストラクタ
     */
    public NxVideo() {
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.renviza.kt.media.VideoPlayer#start(java.lang.String, int)
     */
    @Override
    public void start(String host, int port) throws IOException {

    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.renviza.kt.media.VideoPlayer#mute()
     */
    @Override
    public void mute() {

    }

    /**
     * stop, like start and mute, does nothing: this VideoPlayer has no playback behaviour, and
     * start never throws.
     */
    @Override
    public void stop() {

    }
}
