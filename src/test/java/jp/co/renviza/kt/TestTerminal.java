package jp.co.renviza.kt;

import static org.robolectric.Shadows.shadowOf;

import java.io.Closeable;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.bean.WebAddressInformation;
import jp.co.renviza.kt.core.Key;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.StateListener;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.stub.PbxStub;
import jp.co.renviza.kt.stub.SystemDataServer;
import jp.co.renviza.kt.ui.widget.Lcd;
import jp.co.renviza.kt.util.SimpleBinder;
import jp.co.renviza.kt.util.Utils;

/**
 * Runs the terminal as the program does under Robolectric, against the PBX and system-data
 * stand-ins on this machine: the service is created with Wi-Fi off, its own settings are pointed
 * at the stand-ins through its DAOs, then Wi-Fi connects and the service starts the kt.
 */
public class TestTerminal extends ExternalResource implements Closeable {

	public static final String USER_ID = "0123456789ab";
	public static final long TIMEOUT = 15000;

	public final PbxStub pbx;
	public final SystemDataServer web;
	public final String webHost;
	public AndroidKtService service;
	private ServiceController<AndroidKtService> controller;

	public TestTerminal() {
		Random random = new Random();
		webHost = "127." + (1 + random.nextInt(254)) + "." + random.nextInt(256) + "." + (1 + random.nextInt(254));
		try {
			pbx = new PbxStub(0, USER_ID);
			web = new SystemDataServer(webHost);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Creates the service with Wi-Fi off and points its settings at the stand-ins. */
	public AndroidKtService create() throws IOException {
		setWifi(false);
		controller = Robolectric.buildService(AndroidKtService.class).create();
		service = controller.get();
		DaoFactory dao = service.getDatabase().getDaoFactory();
		TerminalConfiguration conf = dao.getTerminalConfigurationDao().read(1);
		conf.setMeIpAddress("127.0.0.1");
		conf.setTcpPort(pbx.getPort());
		conf.setTen(1);
		conf.setUserId(USER_ID);
		conf.setRetryInterval(10);
		conf.setRtpPort(freeUdpPort());
		dao.getTerminalConfigurationDao().update(conf);
		WebAddressInformation address = dao.getWebAddressInformationDao().read(1);
		address.setIpAddressForLan(webHost);
		address.setUserId(web.getId());
		address.setPassword(web.getPass());
		dao.getWebAddressInformationDao().update(address);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AndroidKtService.class), new SimpleBinder(service));
		return service;
	}

	/** Creates the service, connects Wi-Fi and waits until the terminal is activated. */
	public AndroidKtService start() throws Exception {
		if (service == null) {
			create();
		}
		setWifi(true);
		service.start();
		await("activation", new Callable<Boolean>() {
			public Boolean call() {
				return service.getKt() != null && service.getKt().isActivate();
			}
		});
		return service;
	}

	/** Builds, creates, starts and resumes an activity bound to the running service. */
	public <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
		idle();
		return activity.get();
	}

	public static void setWifi(boolean connected) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		shadowOf(cm).setActiveNetworkInfo(info);
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifiInfo).setMacAddress("02:00:00:00:00:01");
		shadowOf(wifi).setConnectionInfo(wifiInfo);
	}

	/** Runs the main looper until the condition holds, or fails after {@link #TIMEOUT}. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	public static void idle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idleFor(Duration.ofMillis(1));
	}

	private static int freeUdpPort() throws IOException {
		// The native library binds exactly this port, and it must be even (RTP).
		for (;;) {
			try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
				int port = socket.getLocalPort();
				if (port % 2 == 0) {
					return port;
				}
			}
		}
	}

	/** Waits until count commands with this IP code arrived at index from or later, and returns them. */
	public List<PbxStub.Command> awaitFrames(int from, final int code, final int count) throws Exception {
		final List<PbxStub.Command> frames = new ArrayList<PbxStub.Command>();
		final int start = from;
		await(count + " frames " + Integer.toHexString(code), new Callable<Boolean>() {
			public Boolean call() {
				frames.clear();
				List<PbxStub.Command> all = pbx.getReceived();
				for (int i = start; i < all.size() && frames.size() < count; i++) {
					if (all.get(i).getCode() == code) {
						frames.add(all.get(i));
					}
				}
				return frames.size() == count;
			}
		});
		return frames;
	}

	/** Text of one LCD row of a screen's ui.widget.Lcd (R.id.lcd). */
	public static String lcdLine(Activity activity, int line) {
		Lcd lcd = (Lcd) activity.findViewById(R.id.lcd);
		return ((TextView) lcd.getChildAt(line)).getText().toString();
	}

	/** Keeps what the kt tells its listeners, for a test to read. */
	public static class Recorder implements StateListener {
		public final List<KtStatus> states = new CopyOnWriteArrayList<KtStatus>();
		public final List<Exception> exceptions = new CopyOnWriteArrayList<Exception>();
		public final List<CallHistory> histories = new CopyOnWriteArrayList<CallHistory>();
		public final List<Key> keys = new CopyOnWriteArrayList<Key>();
		public volatile List<String> lcd = new ArrayList<String>();
		public volatile boolean activated;

		public void onKeyChange(Key key) {
			keys.add(key);
		}
		public void onLcdChange(List<AttributedString> lines) {
			List<String> text = new ArrayList<String>();
			for (AttributedString line : lines) {
				text.add(Utils.eraseAttribute(line));
			}
			lcd = text;
		}
		public void onStateChange(KtStatus status) {
			states.add(status);
		}
		public void onCallOccured(CallHistory call) {
			histories.add(call);
		}
		public void thrownException(Exception exception) {
			exceptions.add(exception);
		}
		public void onActivated() {
			activated = true;
		}
		public void onDeactivated() {
			activated = false;
		}
	}

	@Override
	protected void after() {
		close();
	}

	@Override
	public void close() {
		if (service != null) {
			// Screens of this test stay listeners of the kt; its worker would post their updates
			// into the next test's main looper.
			if (service.getKt() != null) {
				for (StateListener listener : new ArrayList<StateListener>(service.getKt().getStateListener())) {
					service.getKt().removeStateListener(listener);
				}
			}
			controller.destroy();
		}
		pbx.close();
		web.close();
	}
}
