/*
 * Maps each named audio stream to its AudioManager integer; EachModelConfig looks a constant up by
 * name and reads toInt for the stream value.
 */
package jp.co.renviza.kt.common;

import android.media.AudioManager;

public enum AudioStreamType {
	STREAM_ALARM(AudioManager.STREAM_ALARM),
	STREAM_DTMF(AudioManager.STREAM_DTMF),
	STREAM_MUSIC(AudioManager.STREAM_MUSIC),
	STREAM_NOTIFICATION(AudioManager.STREAM_NOTIFICATION),
	STREAM_RING(AudioManager.STREAM_RING),
	STREAM_SYSTEM(AudioManager.STREAM_SYSTEM),
	STREAM_VOICE_CALL(AudioManager.STREAM_VOICE_CALL),
	USE_DEFAULT_STREAM_TYPE(AudioManager.USE_DEFAULT_STREAM_TYPE);

	/**
	 * The constructor always overwrites this default.
	 */
	private int audioStreamTypeValue = AudioManager.USE_DEFAULT_STREAM_TYPE;
	
	private AudioStreamType(int audioStreamTypeValue) {
		this.audioStreamTypeValue = audioStreamTypeValue;
	}

	int toInt() {
		return this.audioStreamTypeValue;
	}
}
