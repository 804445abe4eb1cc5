/*
 * Hands out the audio, video and tone players through lazy holder classes, so every NxMedia
 * instance shares the same three objects. The Context it holds is passed into the audio and tone
 * players each time they are fetched.
 */
package jp.co.renviza.kt.media.nx;

import android.content.Context;

import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.media.Media;

/**
 * メディアを提供するクラスです。
 */
public class NxMedia implements Media {

	private Context context = null;

	/**
	 * コンストラクタです。
	 * @param context アプリケーションコンテキスト
	 */
	NxMedia(Context context) {
		this.context = context;
	}

	private static class NxAudioHolder {
		private static final NxAudio instance = new NxAudio();
	}
	
	public void setDaoFactory(DaoFactory daoFactory) {
		this.getAudio().setDaoFactory(daoFactory);
		// The tone player gets the same DAO factory as the audio path.
		NxToneHolder.instance.setDaoFactory(daoFactory);
	}

	public NxAudio getAudio() {
		// Each getAudio call sets the native cache directory again from the context's cache
		// directory.
		NxAudioHolder.instance.setCacheDir(this.context.getCacheDir().getAbsolutePath());
		return NxAudioHolder.instance;
	}

	private static class NxVideoHolder {
		private static final NxVideo instance = new NxVideo();
	}

	public NxVideo getVideo() {
		return NxVideoHolder.instance;
	}

	private static class NxToneHolder {
		private static final NxTonePlayer instance = new NxTonePlayer();
	}

	public NxTonePlayer getTone() {
		NxToneHolder.instance.setContext(context);
		return NxToneHolder.instance;
	}

}
