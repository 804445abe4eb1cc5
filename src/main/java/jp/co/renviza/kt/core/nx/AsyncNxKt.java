/*
 * Wraps an NxKt so that commands and received instructions run one at a time, in arrival order, on
 * a single worker thread that takes Runnables from a blocking deque. Commands are click, long
 * click, hook changes, outgoing calls, received instructions, reported exceptions, start and
 * dispatched tasks; each is queued at the tail and the worker takes from the head. Queries and
 * listener registration go straight to the wrapped object on the caller's thread, so they may see
 * state from before queued tasks have run. The worker is created in the constructor and again by
 * start after stop has cleared it; stop ends it, empties the deque and then stops the wrapped
 * object.
 */
package jp.co.renviza.kt.core.nx;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.renviza.kt.command.Instruction;
import jp.co.renviza.kt.command.alpha.OrgInstrcution;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.connection.ReceiveListener;
import jp.co.renviza.kt.core.InitializerListener;
import jp.co.renviza.kt.core.Key;
import jp.co.renviza.kt.core.Kt;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.NetworkInfoProvider;
import jp.co.renviza.kt.core.StateListener;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * Ktインタフェースをラップし、呼び出しを順番に待ち行列に格納して実行する。
 */
class AsyncNxKt implements Kt, ReceiveListener, EventListener {
	/** ロガー */
	private static final Logger LOGGER = LoggerManager.getLogger("kt.core.nx");

	/** 待ち行列 */
	private BlockingDeque<Runnable> deque = new LinkedBlockingDeque<Runnable>();

	/** 実行スレッド */
	private Thread executeThread = null;

	/** ラップされたNx電話機 */
	private NxKt nxKt = null;

	/**
	 * インスタンスを生成する。
	 * @param nxKt ラップされたNx電話機
	 */
	public AsyncNxKt(final NxKt nxKt) {
		this.nxKt = nxKt;
		startThread();
	}

	/** {@inheritDoc} */
	@Override
	public void addStateListener(final StateListener listener) {
		nxKt.addStateListener(listener);
	}

	/** {@inheritDoc} */
	@Override
	public void click(final KeyType type) {
		// The field is read when the call is queued, so the task runs against the NxKt held at
		// that moment.
		final NxKt capturedNxKt = this.nxKt;
		putLast(new Runnable() {
			public void run() {
				capturedNxKt.click(type);
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public Key getKey(final KeyType type) {
		// Read directly, not through the queue, so the result is not ordered after commands still
		// waiting in the deque.
		return nxKt.getKey(type);
	}

	/** {@inheritDoc} */
	@Override
	public Map<KeyType, ? extends Key> getKeys() {
		return nxKt.getKeys();
	}

	/** {@inheritDoc} */
	@Override
	public void longClick(final KeyType type) {
		final NxKt capturedNxKt = this.nxKt;
		putLast(new Runnable() {
			public void run() {
				capturedNxKt.longClick(type);
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public void offhook() {
		final NxKt capturedNxKt = this.nxKt;
		putLast(new Runnable() {
			public void run() {
				capturedNxKt.offhook();
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public void onhook() {
		final NxKt capturedNxKt = this.nxKt;
		putLast(new Runnable() {
			public void run() {
				capturedNxKt.onhook();
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public void onReceive(final Instruction instruction) {
		final NxKt capturedNxKt = this.nxKt;
		putLast(new Runnable() {
			public void run() {
				capturedNxKt.onReceive(instruction);
			}
		});
	}

	/**
	 * 待ち行列の末尾に処理を配置する。
	 * @param runnable 処理
	 */
	private void putLast(final Runnable runnable) {
		try {
			// If the calling thread is interrupted while waiting to queue, the task is not queued
			// and the interrupt is consumed here.
			deque.putLast(runnable);
		} catch (final InterruptedException ignore) {
			// 処理なし。
		}
	}

	/** {@inheritDoc} */
	@Override
	public void removeStateListener(final StateListener listener) {
		nxKt.removeStateListener(listener);
	}

	/**
	 * Nx機能制御用コンポーネントを設定する。
	 * @param component Nx機能制御用コンポーネント
	 */
	void setComponent(final KtComponent component) {
		nxKt.setComponent(component);
	}

	/**
	 * {@link NetworkInfoProvider}を設定する。
	 * @param networkInfoProvider ネットワーク情報プロバイダ
	 */
	void setNetworkInfoProvider(final NetworkInfoProvider networkInfoProvider) {
		nxKt.setNetworkInfoProvider(networkInfoProvider);
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void start() {
		// The thread is ensured first so that start works again after stop; this wrapper is passed
		// on, so calls made back on it (onReceive, thrownException, dispatch) are queued rather
		// than run on the calling thread.
		startThread();
		final NxKt capturedNxKt = this.nxKt;
		putLast(new Runnable() {
			public void run() {
				capturedNxKt.start(AsyncNxKt.this);
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void stop() {
		if (Utils.isNotNull(executeThread)) {
			// Up to six attempts, each waiting at most one second. The interrupt ends a worker
			// blocked in takeFirst; the throwing task ends a worker that is busy, once it reaches
			// that task.
			for (int i = 0; i < 6; i++) {
				executeThread.interrupt();
				putLast(new Runnable() {
					public void run() {
						throw new KtStoppedException();
					}
				});
				try {
					executeThread.join(1000);
					if (!executeThread.isAlive()) {
						break;
					}
				} catch (final InterruptedException ignore) {
					// The counter is zero-based, so the first failed attempt is logged as 0.
					LOGGER.warning(String.format(
							"\u96fb\u8a71\u6a5f\u306e\u505c\u6b62\u306b\u5931\u6557 (%s\u56de\u76ee)", i));
				}
			}
			// Cleared even if the thread is still alive, so the next start creates a new worker.
			executeThread = null;
		}
		// Removes any stop tasks that were not consumed; otherwise a worker started later on this
		// same deque would take one and end at once.
		deque.clear();
		nxKt.stop();
	}

	/** {@inheritDoc} */
	@Override
	public void thrownException(final Exception exception) {
		final NxKt capturedNxKt = this.nxKt;
		putLast(new Runnable() {
			public void run() {
				capturedNxKt.thrownException(exception);
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public void outgoing(final String dial, final OrgInstrcution.Type type)
			throws UnsupportedOperationException {
		final NxKt capturedNxKt = this.nxKt;
		putLast(new Runnable() {
			public void run() {
				capturedNxKt.outgoing(dial, type);
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<? extends StateListener> getStateListener() {
		return nxKt.getStateListener();
	}

	/** {@inheritDoc} */
	@Override
	public KtStatus getStatus() {
		return nxKt.getStatus();
	}

	/** {@inheritDoc} */
	@Override
	public void addInitializerListener(final InitializerListener listener) {
		nxKt.addInitializerListener(listener);
	}

	/** {@inheritDoc} */
	@Override
	public void removeInitializerListener(final InitializerListener listener) {
		nxKt.removeInitializerListener(listener);
	}

	/** 待ち行列の処理を実行するスレッドを作成し開始する。 */
	private synchronized void startThread() {
		// Synchronized with start and stop, so at most one worker is created while the field is
		// set.
		if (!Utils.isNotNull(executeThread)) {
			final BlockingDeque<Runnable> capturedDeque = this.deque;
			// QUEUE起動時のスレットを作成
			executeThread = new Thread(new Runnable() {
				/**
				 * {@inheritDoc}
				 */
				public void run() {
					while (true) {
						try {
							// Only an interrupt during takeFirst or a KtStoppedException ends the
							// loop; any other RuntimeException is logged and the next task runs.
							// An interrupt that arrives while a task runs and is not thrown leaves
							// the flag set, so the next takeFirst throws and the loop ends.
							capturedDeque.takeFirst().run();
						} catch (final InterruptedException e) {
							break;
						} catch (final KtStoppedException e) {
							break;
						} catch (final RuntimeException e) {
							LOGGER.log(Level.WARNING, "queued task failed", e);
						}
					}
				}
			});
			// QUEUEスレッドの起動
			executeThread.start();
		}
	}

	/** {@inheritDoc} */
	@Override
	public KeyType getCapturedKey() {
		return nxKt.getCapturedKey();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isActivate() {
		return nxKt.isActivate();
	}

	/** {@inheritDoc} */
	@Override
	public void clearQueue() {
		// Drops pending tasks only; a task the worker is already running completes.
		this.deque.clear();
	}

	/** {@inheritDoc} */
	@Override
	public void dispatch(final Runnable task) {
		// Runs the given task on the worker thread, after everything already queued.
		this.putLast(task);
	}
}
