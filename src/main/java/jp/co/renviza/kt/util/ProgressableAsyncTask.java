/*
 * AsyncTask base that shows a non-cancelable spinner dialog from onPreExecute until onPostExecute.
 * Subclasses that override either method must call super, because the dialog is created and
 * dismissed there. Background code reports exceptions through publishThrowable, which posts them
 * so that thrownException runs on the given handler's thread.
 */
package jp.co.renviza.kt.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ProgressBar;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.ExceptionListener;

/**
 * non-UIスレッド上で発行された例外を、指定されたハンドラスレッド
 * で通知する。
 * 
 * 実行中は進捗ダイアログを表示する。
 */
public abstract class ProgressableAsyncTask<Params, Progress, Result>
	extends AsyncTask<Params, Progress, Result>
	implements ExceptionListener {
	private Activity activity = null;
	private Handler handler = null;
	private AlertDialog progressDialog = null;

	public ProgressableAsyncTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ProgressBar progressBar = new ProgressBar(activity);

		progressDialog =
			new AlertDialog.Builder(activity, R.style.Theme_kt_dialog_panel)
			.setTitle(R.string.now_processing)
			.setView(progressBar)
			.setCancelable(false)
			.show();
	}
	
	/**
	 * 例外をハンドラスレッドで通知する。
	 * @param e 通知する例外
	 */
	protected void publishThrowable(final Exception e) {
		handler.post(new Runnable() {
			public void run() {
				thrownException(e);
			}
		});
	}
	
	/**
	 * The default ignores the exception; subclasses override it to react.
	 */
	public void thrownException(Exception exception) {}
	
}
