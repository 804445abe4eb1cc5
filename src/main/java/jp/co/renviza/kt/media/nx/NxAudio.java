/*
 * Adapts the shared NativeRtp object to the AudioPlayer interface by forwarding each call, and
 * keeps its own mute flag so the setting lasts from one session to the next.
 */
package jp.co.renviza.kt.media.nx;

import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.media.AudioPlayer;

/**
 * 音声送受信制御を行うクラスです。
 *
 */
public class NxAudio implements AudioPlayer {

	private boolean mute = false;

	public int bind(int port) throws NxAudioException {
			return NativeRtp.getNativeRtp().bind(port);
	}

	public void unbind() throws NxAudioException {
		try{
			NativeRtp.getNativeRtp().unbind();
		}catch (NxAudioException e) {
			NativeRtp.getNativeRtp().stop();
			NativeRtp.getNativeRtp().unbind();
		}
	}

	public void start(String myIp, String senderSdp, String receiverSdp) throws NxAudioException {
		AudioStartInterrupt.audioStartIntterupt();
		NativeRtp.getNativeRtp().start(myIp, senderSdp, receiverSdp);
		// Applies the stored mute flag again, because NativeRtp drops setMute calls made while no
		// session is running.
		NativeRtp.getNativeRtp().setMute(mute);
	}

	public void setMute(boolean isMute) throws NxAudioException {
		// Stored even when no session is running, so that start can apply it.
		this.mute = isMute;
		NativeRtp.getNativeRtp().setMute(isMute);
	}

	public boolean isMute() {
		return mute;
	}

	public void stop() throws NxAudioException {
		NativeRtp.getNativeRtp().stop();
	}

	public void imbandToneSend(int signalLength, int minPause, String dial) throws NxAudioException {
		NativeRtp.getNativeRtp().inbandToneSend(signalLength, minPause, dial);
	}

	public void setDaoFactory(DaoFactory daoFactory) {
		NativeRtp.getNativeRtp().setDaoFactory(daoFactory);
	}
	
	public void setCacheDir(String path) {
		NativeRtp.getNativeRtp().setCacheDir(path);
	}
}
