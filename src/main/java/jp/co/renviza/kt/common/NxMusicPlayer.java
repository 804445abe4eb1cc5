/*
 * Wraps one Android MediaPlayer that loops a prepared source on the voice-call stream by default.
 * Calls go construct, setDataSource, play, then stop; stop resets the player, so setDataSource
 * must run again before the next play. release frees the player and must come last, since later
 * calls reach a null player.
 */
package jp.co.renviza.kt.common;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class NxMusicPlayer {

	public static final int MEDIA_RESOURCE_TYPE_FILEPATH = 1;

	public static final int MEDIA_RESOURCE_TYPE_ASSET = 2;

	public static final int MEDIA_PLAYER_TYPE_MEDIAPLAYER = 1;

	/**
	 * Fixed at the MediaPlayer type, so every type check below passes.
	 */
	private int mediaPlayerType = MEDIA_PLAYER_TYPE_MEDIAPLAYER;

	private MediaPlayer mediaPlayer = null;

	public NxMusicPlayer() {
		if (mediaPlayerType == MEDIA_PLAYER_TYPE_MEDIAPLAYER) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		}
	}

	/**
	 * 再生（保留音）する.
	 */
	public void play() {
		if (mediaPlayerType == MEDIA_PLAYER_TYPE_MEDIAPLAYER) {
			mediaPlayer.start();
		}
	}

	/**
	 * 再生（保留音）を中止する.
	 */
	public void stop() {
		if (mediaPlayerType == MEDIA_PLAYER_TYPE_MEDIAPLAYER) {
			mediaPlayer.stop();
			// reset returns the player to idle and clears its source.
			mediaPlayer.reset();
		}
	}

	/**
	 * ソースを登録する.
	 * 
	 * @param mediaResourcePath
	 * @throws IOException
	 */
	public void setDataSource(String mediaResourcePath) 
			throws IOException {
		if(mediaPlayerType == MEDIA_PLAYER_TYPE_MEDIAPLAYER) {
			try {
				mediaPlayer.setDataSource(mediaResourcePath);
				mediaPlayer.setLooping(true);
				// prepare runs synchronously, so the player is ready to start on return.
				mediaPlayer.prepare();
			} catch (IOException e) {
				throw e;
			}
		}
	}

	/**
	 * ソースを登録する.
	 * 
	 * @param afd
	 * @throws IOException
	 */
	public void setDataSource(AssetFileDescriptor afd)
			throws IOException {
		if(mediaPlayerType == MEDIA_PLAYER_TYPE_MEDIAPLAYER) {
			try {
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
			} catch (IOException e) {
				throw e;
			}
		}
	}

	/**
	 * メディアプレイヤを解放する.
	 */
	public void release() {
		if (mediaPlayerType == MEDIA_PLAYER_TYPE_MEDIAPLAYER) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	public void setVolume(float leftVolume, float rightVolum) {
		mediaPlayer.setVolume(leftVolume, rightVolum);
	}

	/**
	 * Android applies the stream type only if set before prepare, so call this before
	 * setDataSource.
	 */
	public void setAudioStreamType(int streamtype) {
		if (mediaPlayerType == MEDIA_PLAYER_TYPE_MEDIAPLAYER) {
			mediaPlayer.setAudioStreamType(streamtype);
		}
	}
}
