/*
 * Unchecked exception for failures in the audio layer, so callers need not declare it; its
 * constructors match those of RuntimeException.
 */
package jp.co.renviza.kt.media.nx;

/**
 * NxAudioのエラー時に発生する例外です。
 */
public class NxAudioException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NxAudioException() {
	}

	public NxAudioException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NxAudioException(String detailMessage) {
		super(detailMessage);
	}

	public NxAudioException(Throwable throwable) {
		super(throwable);
	}
}
