package jp.co.renviza.kt.core.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.core.AndroidKt;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.stub.PbxStub;

/** The background service: its start on Wi-Fi and what it does on its own while running. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

	@Rule
	public final TestTerminal terminal = new TestTerminal();
	private PbxStub pbx;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		pbx = terminal.pbx;
	}

	@Test
	public void theServiceOpensItsDatabaseAndStartsTheKtOnlyOnConnectedWifi() throws Exception {
		// create leaves Wi-Fi off, so the service opens its database and shows its foreground
		// notification but must not reach the PBX yet.
		AndroidKtService service = terminal.create();
		DaoFactory dao = service.getDatabase().getDaoFactory();
		TerminalConfiguration conf = dao.getTerminalConfigurationDao().read(1);
		assertEquals(app.getString(R.string.version_name), conf.getVersion());
		assertEquals(180, conf.getDeviceType());
		assertEquals(16, dao.getIncomingMelodyDao().find().size());
		assertNotNull(shadowOf(service).getLastForegroundNotification());

		AndroidKt idle = service.getKt();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestTerminal.idle();
		assertSame(idle, service.getKt());
		assertFalse(pbx.isConnected());

		TestTerminal.setWifi(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		awaitActivation();
		assertEquals(1, pbx.getRegistrationCount());
	}

	@Test
	public void aFailedRtpInitNotifiesUntilTheTerminalIsActivated() throws Exception {
		terminal.create();
		DaoFactory dao = terminal.service.getDatabase().getDaoFactory();
		TerminalConfiguration conf = dao.getTerminalConfigurationDao().read(1);
		// The retry interval is lowered from the 10 that create sets, so the retries after the
		// failure come sooner.
		conf.setRetryInterval(1);
		dao.getTerminalConfigurationDao().update(conf);
		pbx.setRegisterErrorCode(PbxStub.constantInt("IP_REGISTER_RESPONSE_CONGESTION"));
		// Holding the configured RTP port on the loopback makes the RTP init fail while the
		// registration error keeps the terminal from activating, so the notification must appear
		// before the socket is released.
		try (DatagramSocket taken = new DatagramSocket(conf.getRtpPort(), InetAddress.getByName("127.0.0.1"))) {
			TestTerminal.setWifi(true);
			terminal.service.start();
			awaitNotification(R.integer.notify_id_initialize_rtp_failed, true);
		}
		// With the port free and the error code set to -1, a retry must activate the terminal and
		// the notification must go away.
		pbx.setRegisterErrorCode(-1);
		awaitActivation();
		awaitNotification(R.integer.notify_id_initialize_rtp_failed, false);
	}

	@Test
	public void aPortCongestionStopsTheServiceAndNotifiesItsRestart() throws Exception {
		terminal.start();
		pbx.sendEcs(0xFF, 0x08);
		awaitNotification(R.integer.notify_id_port_congestion, true);
		assertTrue(terminal.service.isRestarting());
		TestTerminal.await("the kt to close its connection", new Callable<Boolean>() {
			public Boolean call() {
				return !pbx.isConnected();
			}
		});
		AndroidKt stopped = terminal.service.getKt();
		// While the service is restarting, start must not replace the stopped kt.
		terminal.service.start();
		assertSame(stopped, terminal.service.getKt());
	}

	@Test
	public void theServiceFollowsWifiCellularCallsAndTheHeadset() throws Exception {
		final AndroidKtService service = terminal.start();
		AndroidKt kt = service.getKt();
		// Wi-Fi lost and back: the running kt stays
		TestTerminal.setWifi(false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestTerminal.idle();
		TestTerminal.setWifi(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestTerminal.idle();
		assertSame(kt, service.getKt());
		assertTrue(kt.isActivate());

		// a cellular call taken during a kt call ends the kt call; an incoming kt call then does not
		// pop up the screen, and its disconnection is ended at once
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		pbx.sendEcs(11, (1 << 6) | 1);
		sync();
		// The index is taken after sync, so only a hook notice sent in answer to the off-hook call
		// state counts.
		int from = pbx.getReceivedCount();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertOnHookSent(from);
		pbx.sendEcs(1, (2 << 6) | 2);
		sync();
		// No activity is started for the incoming kt call while the phone is off-hook.
		assertNull(shadowOf(app).getNextStartedActivity());
		from = pbx.getReceivedCount();
		pbx.sendEcs(17, (1 << 6) | 1);
		assertOnHookSent(from);
		// The call state goes back to idle so the headset and timer checks below run without a
		// cellular call.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

		// a headset turns the speaker off and gives it back when unplugged
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The speaker is on first, so the headset plug has a state to turn off and the unplug a
		// state to give back.
		service.setSpeaker(true);
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		TestTerminal.idle();
		assertFalse(audio.isSpeakerphoneOn());
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		TestTerminal.idle();
		assertTrue(audio.isSpeakerphoneOn());

		// the auto on-hook timer (when enabled) ends the call after AUTO_ONHOOK_TIMER_MILLIS
		from = pbx.getReceivedCount();
		// The task is registered straight on a main-looper handler, and idleFor advances the
		// looper's clock by the timer length, so the test needs no real wait.
		new AndroidKtService.AutoOnhookTask(service).doRegister(new Handler(Looper.getMainLooper()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.AUTO_ONHOOK_TIMER_MILLIS.toLong()));
		assertOnHookSent(from);
	}

	private void awaitActivation() throws Exception {
		TestTerminal.await("activation", new Callable<Boolean>() {
			public Boolean call() {
				return terminal.service.getKt().isActivate();
			}
		});
	}

	private void awaitNotification(int idResource, final boolean shown) throws Exception {
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id comes from an integer resource; the same helper waits for a notification to
		// appear (shown true) or to go (shown false).
		final int id = app.getResources().getInteger(idResource);
		TestTerminal.await("notification " + id + (shown ? " shown" : " gone"), new Callable<Boolean>() {
			public Boolean call() {
				return (shadowOf(notifications).getNotification(id) != null) == shown;
			}
		});
	}

	private void assertOnHookSent(int from) throws Exception {
		PbxStub.Command hook = pbx.awaitAlpha(from, PbxStub.ALPHA_HOOK_STATE_NOTICE, TestTerminal.TIMEOUT);
		// The hook notice found from the index onward must carry two zero parameter bytes.
		assertArrayEquals(new byte[] { 0, 0 }, hook.getAlphaParameters());
	}

	/** Waits until the terminal has handled everything the PBX sent before (it answers in order). */
	private void sync() throws Exception {
		// The index is read before the check is sent, so only a response to this check or a later
		// one matches; the idle afterwards runs what the kt posted to the main looper.
		int from = pbx.getReceivedCount();
		pbx.sendTerminalCheck(0x5A, 0xA5);
		pbx.awaitAlpha(from, PbxStub.ALPHA_REQ_RESPONSE, TestTerminal.TIMEOUT);
		TestTerminal.idle();
	}
}
