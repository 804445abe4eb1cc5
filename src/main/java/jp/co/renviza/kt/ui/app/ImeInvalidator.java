package jp.co.renviza.kt.ui.app;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.renviza.kt.util.Utils;

/**
 * 指定された Window に対して IME の表示を抑止するため、<br>
 * タイマーにより定期的に IME の非表示を通知します.<br>
 * <br>
 * コンストラクタ中に Context のアプリケーションコンテキストを取得します.<br>
 */
public class ImeInvalidator {

	/** アプリケーションコンテキスト. */
	private Context context = null;

	/** タイマー. */
	private Timer timer = null;

	/**
	 * コンストラクタ.<br>
	 * 
	 * @param context アプリケーションコンテキストの取得元となるコンテキスト
	 */
	public ImeInvalidator(Context context) {
		// Only the application context is kept, so the timer task holds no reference to the
		// Activity passed in.
		this.context = context.getApplicationContext();
	}

	/**
	 * IME を呼び出させないためのシステムコールを送信を繰り返します.<br>
	 * すでにスタート済みの際は置き換えられます.<br>
	 * 
	 * @param windowTokens IME を非表示にする対象ウィンドウのトークン
	 */
	public void start(IBinder... windowTokens) {
		// Cancelling first means only one timer runs and earlier tokens are dropped.
		stop();
		timer = new Timer(true);
		// A daemon timer with delay 0 and period 1 ms asks for the IME to be hidden about 1000
		// times a second on the timer thread until stop is called.
		timer.schedule(new TimerTask() {
			@Override public void run() {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				for (IBinder windowToken: windowTokens) {
					imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 0, 1);
	}

	/**
	 * IME を呼び出させないためのシステムコールを送信を停止します.<br>
	 */
	public void stop() {
		if (!Utils.isNull(timer)) {
			timer.cancel();
			timer = null;
		}
	}

}
