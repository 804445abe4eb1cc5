/*
 * Base activity that keeps the KT service running and bound while the screen is visible, and
 * relays the service's events to the UI thread. onCreate starts the service so that it outlives
 * any single binding, and onResume binds to it. Once connected, the service is started, the
 * forwarding listener is registered with its AndroidKt, and the onKtBind and onDatabaseBind hooks
 * run in that order. onPause undoes this by unregistering and then unbinding. Key and LCD events
 * end up at the views that subclasses return from getLamp and getLcd.
 */
package jp.co.renviza.kt.ui.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.text.AttributedString;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.core.AndroidKt;
import jp.co.renviza.kt.core.Key;
import jp.co.renviza.kt.core.KeyChangeListener;
import jp.co.renviza.kt.core.KtDisableException;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.LcdChangeListener;
import jp.co.renviza.kt.core.StateListener;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.database.DbConnection;
import jp.co.renviza.kt.ui.NullStateListener;
import jp.co.renviza.kt.util.SimpleBinder;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

public abstract class AbstractAndroidKtActivity extends Activity implements
		StateListener {

	protected static final Logger LOGGER = LoggerManager.getLogger("kt.ui.app");

	/**
	 * Connection callbacks keep service and isServiceBound in step; the flag is set before
	 * register and the hooks run, so getKt and getDb already succeed inside onKtBind and
	 * onDatabaseBind.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			service = null;
			isServiceBound.set(false);
		}

		@Override
		public void onServiceConnected(final ComponentName name,
				final IBinder service) {
			// The binder must be a SimpleBinder wrapping an AndroidKtService, otherwise these
			// casts throw ClassCastException.
			SimpleBinder binder = SimpleBinder.class.cast(service);
			AbstractAndroidKtActivity.this.service = AndroidKtService.class
					.cast(binder.getService());
			isServiceBound.set(true);
			AbstractAndroidKtActivity.this.service.start();
			register();
			onKtBind();
			onDatabaseBind();
		}

	};
	AndroidKtService service = null;

	/**
	 * Read by getKt and getDb, which throw IllegalStateException while it is false.
	 */
	AtomicBoolean isServiceBound = new AtomicBoolean(false);

	/**
	 * Listener handed to AndroidKt: whatever thread delivers an event, each one is reposted to
	 * handler and the same-named method of this activity runs there with the captured argument.
	 */
	StateListener StateListener = new StateListener() {

		@Override
		public void onLcdChange(final List<AttributedString> lcdDisplayData) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					AbstractAndroidKtActivity.this.onLcdChange(lcdDisplayData);
				}

			});
		}

		@Override
		public void onKeyChange(final Key key) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					AbstractAndroidKtActivity.this.onKeyChange(key);
				}

			});
		}

		@Override
		public void thrownException(final Exception exception) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					AbstractAndroidKtActivity.this.thrownException(exception);
				}

			});
		}

		@Override
		public void onStateChange(final KtStatus status) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					AbstractAndroidKtActivity.this.onStateChange(status);
				}

			});
		}

		@Override
		public void onActivated() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					AbstractAndroidKtActivity.this.onActivated();
				}

			});
		}

		@Override
		public void onDeactivated() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					AbstractAndroidKtActivity.this.onDeactivated();
				}

			});
		}

		@Override
		public void onCallOccured(final CallHistory history) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					AbstractAndroidKtActivity.this.onCallOccured(history);
				}

			});
		}

	};

	/**
	 * Created with the activity, so it posts to the looper of the constructing thread, which is
	 * the main thread for activities the framework creates.
	 */
	Handler handler = new Handler();

	private boolean isActivate = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		TextColorUpdator.updateThemePreviousOnCreate(this);

		super.onCreate(savedInstanceState);

		setTitle(R.string.short_app_name);

		startService(new Intent(this, AndroidKtService.class));
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Cleared on every resume; it becomes true again only when onActivated is delivered after
		// this point.
		isActivate = false;

		bindService(new Intent(this, AndroidKtService.class),
				connection, BIND_AUTO_CREATE);
	}

	/**
	 * Does nothing if the service is not connected yet or has no AndroidKt; onServiceConnected
	 * calls it after service is set.
	 */
	protected void register() {
		if (Utils.isNull(service)) {
			// not init yet.
			// do nothing
		} else {
			AndroidKt kt = service.getKt();
			if (Utils.isNotNull(kt)) {
				kt.addStateListener(StateListener);
			}
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Unregistering before unbinding uses the service reference while it is still set, so the
		// paused activity stops receiving events through this listener.
		unregister();
		unbindService(connection);
		isActivate = false;
	}

	protected void unregister() {
		if (Utils.isNull(service)) {
			// not init yet.
			// do nothing
		} else {
			AndroidKt kt = service.getKt();
			if (Utils.isNotNull(kt)) {
				kt.removeStateListener(StateListener);
			}
		}
	}

	/**
	 * Subclasses override these to supply the target for a key type or for the LCD; by default
	 * both return the NullStateListener instance.
	 */
	protected KeyChangeListener getLamp(final KeyType keyType) {
		return NullStateListener.getInstance();
	}

	protected LcdChangeListener getLcd() {
		return NullStateListener.getInstance();
	}

	/**
	 * Throws IllegalStateException while unbound; once bound it can still return null if the
	 * service has no AndroidKt, which isActivateAtNow checks for.
	 */
	protected AndroidKt getKt() throws IllegalStateException {
		if (!isServiceBound.get()) {
			throw new IllegalStateException("サービスに接続されていません。");
		}
		return service.getKt();
	}

	protected final DbConnection getDb() throws IllegalStateException {
		if (!isServiceBound.get()) {
			throw new IllegalStateException("サービスに接続されていません。");
		}
		return service.getDatabase();
	}

	@Override
	public void onKeyChange(final Key key) {
		getLamp(key.getType()).onKeyChange(key);
	}

	@Override
	public void onLcdChange(final List<AttributedString> lcdData) {
		getLcd().onLcdChange(lcdData);
	}

	@Override
	public void onCallOccured(final CallHistory history) {

	}

	@Override
	public void thrownException(final Exception exception) {
		// Only KtDisableException is reported to the user, as a long toast; any other exception is
		// ignored here.
		if (exception instanceof KtDisableException) {
			Toast.makeText(this, R.string.error_kt_disable,
					Toast.LENGTH_LONG).show();

		}
	}

	protected void onDatabaseBind() {

	}

	protected void onKtBind() {

	}

	@Override
	public void onActivated() {
		isActivate = true;
	}

	@Override
	public void onDeactivated() {
		isActivate = false;

	}

	/**
	 * Last state reported through onActivated and onDeactivated, whereas isActivateAtNow asks
	 * AndroidKt directly and throws IllegalStateException if the service is not bound.
	 */
	protected boolean isActivate() {
		return isActivate;
	}

	protected boolean isActivateAtNow() {
		AndroidKt kt = getKt();
		return Utils.isNotNull(kt) ? kt.isActivate() : false;
	}

}
