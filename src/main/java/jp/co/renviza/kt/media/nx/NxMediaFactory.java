/*
 * Creates NxMedia objects and, from construction until destory is called, listens for the device's
 * call-state changes and forwards each state to the shared tone player.
 */
package jp.co.renviza.kt.media.nx;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import jp.co.renviza.kt.media.MediaFactory;
import jp.co.renviza.kt.util.Utils;

/**
 * NxMediaのインスタンスを提供するクラスです。
 */
public class NxMediaFactory implements MediaFactory {

	private Context context = null;
	private PhoneStateListener phoneStateListener = null;

	/**
	 * コンストラクタです。
	 * @param context アプリケーションコンテキスト
	 */
	public NxMediaFactory(Context context) {
		this.context = context;

		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				// getMedia returns a new NxMedia each time, but the tone player behind it is
				// shared, so every state change reaches the same object.
				getMedia().getTone().onOtherPhoneCallStateChange(state);
			}
		};
		TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public NxMedia getMedia() {
		return new NxMedia(context);
	}

	public void destory() {
		// Unregisters the listener with LISTEN_NONE and sets it to null, so a second call does
		// nothing.
		if (Utils.isNotNull(this.context)) {
			TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			if (Utils.isNotNull(this.phoneStateListener)) {
				tm.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
				this.phoneStateListener = null;
			}
		}
	}
}
