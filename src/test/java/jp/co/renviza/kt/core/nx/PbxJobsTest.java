/*
 * Exercises the jobs the PBX side triggers once the service is started: registration and its
 * retry, checks and congestion, keep-alive, reset, the system-data backup, ECS call states, tones
 * and the call timer. Every test acts through PbxStub frames and reads back what the terminal
 * sent; sync() sends a terminal check and waits for its answer, so all earlier frames are known to
 * be handled before any assertion. Private state such as the tone player's track and melody player
 * is reached with field() by reflection, while LCD lines and notifications are polled with
 * TestTerminal.await.
 */
package jp.co.renviza.kt.core.nx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.core.AndroidKt;
import jp.co.renviza.kt.core.KtDisableException;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.media.nx.NxMediaFactory;
import jp.co.renviza.kt.media.nx.NxTonePlayer;
import jp.co.renviza.kt.stub.PbxStub;
import jp.co.renviza.kt.ui.app.AndroidKtActivityImpl;

/** The jobs the PBX drives, from the service's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PbxJobsTest {

	@Rule
	public final TestTerminal terminal = new TestTerminal();
	private PbxStub pbx;

	@Before
	public void setUp() throws Exception {
		// Short alias for the rule's PBX, used by the tests and helpers.
		pbx = terminal.pbx;
	}

	@Test
	public void theRegistrationCarriesTheSettingsAndActivatesTheTerminal() throws Exception {
		// create() comes first so the ten number and extension are stored before start() sends the
		// registration.
		terminal.create();
		DaoFactory dao = terminal.service.getDatabase().getDaoFactory();
		TerminalConfiguration conf = dao.getTerminalConfigurationDao().read(1);
		conf.setTen(7);
		conf.setExtensionNo("301");
		dao.getTerminalConfigurationDao().update(conf);
		TestTerminal.Recorder recorder = new TestTerminal.Recorder();
		terminal.service.getKt().addStateListener(recorder);
		terminal.start();

		// The first IP_REGISTER_REQUEST from frame 0; its fixed 24-byte head is compared as a
		// whole.
		byte[] request = terminal.awaitFrames(0, PbxStub.IP_REGISTER_REQUEST, 1).get(0).getBody();
		assertArrayEquals(new byte[] { 2, 0, 0, 0, 0, 1, 0, 1, 0, 2, 0, 0, 0, 7, 0, (byte) 180, 0, 0, 0, 0,
				0x3A, 0x10, 0, 0 }, Arrays.copyOf(request, 24));
		// The text runs from byte 24 to one byte before the end, which is why the length is
		// request.length - 25 and the last byte is left out.
		assertEquals("127.0.0.0", new String(request, 24, request.length - 25, "US-ASCII"));
		// the stand-in registers only after checking the authentication answer
		assertEquals(1, terminal.awaitFrames(0, PbxStub.AUTHENTICATION_RESPONSE, 1).size());
		assertEquals(1, pbx.getRegistrationCount());
		// After registering, the terminal sends a hook-state notice, which must carry two zero
		// parameters.
		PbxStub.Command onHook = pbx.awaitAlpha(PbxStub.ALPHA_HOOK_STATE_NOTICE, TestTerminal.TIMEOUT);
		assertArrayEquals(new byte[] { 0, 0 }, onHook.getAlphaParameters());
		// sync() makes sure the activation has reached the listener before it is checked.
		sync();
		assertTrue(recorder.activated);
	}

	@Test
	public void aRefusedRegistrationShowsItsErrorAndIsRetriedAfterTheRetryInterval() throws Exception {
		// The error code is set on the PBX before create(), so the very first registration is
		// refused.
		pbx.setRegisterErrorCode(PbxStub.constantInt("IP_REGISTER_RESPONSE_TEN_NUMBER_BUSY"));
		terminal.create();
		// A one-second retry brings the second registration request well within the await timeout.
		setRetryInterval(1);
		final TestTerminal.Recorder recorder = new TestTerminal.Recorder();
		terminal.service.getKt().addStateListener(recorder);
		TestTerminal.setWifi(true);
		terminal.service.start();

		awaitLcd(recorder, 1, Messages.LCD_TEN_NUMBER_BUSY.toString());
		// Waiting for two requests from frame 0 proves the retry was sent, while the terminal
		// stays inactive.
		terminal.awaitFrames(0, PbxStub.IP_REGISTER_REQUEST, 2);
		assertFalse(terminal.service.getKt().isActivate());
	}

	@Test
	public void theTerminalAnswersThePbxChecksAndFollowsCongestionAndItsFunctionalStatus() throws Exception {
		terminal.start();
		AndroidKt kt = terminal.service.getKt();
		TestTerminal.Recorder recorder = new TestTerminal.Recorder();
		kt.addStateListener(recorder);
		int from = pbx.getReceivedCount();
		// sendTest(3) must be answered with the same 3 followed by the OK result code.
		pbx.sendTest(3);
		assertArrayEquals(new byte[] { 3, (byte) PbxStub.constantInt("TEST_RESULT_OK") },
				terminal.awaitFrames(from, PbxStub.TEST_RESPONSE, 1).get(0).getBody());

		// congested or disabled, the terminal drops the keys pressed but still answers checks
		pbx.sendCongestion(true);
		// The LCD message shows congestion has taken effect before the key press, which must then
		// be dropped.
		awaitLcd(recorder, 1, Messages.LCD_CONGESTION.toString());
		kt.click(BasicKeyType.DIAL_KEY_5);
		// The check is still answered under congestion, with its two bytes echoed in order.
		pbx.sendTerminalCheck(0x12, 0x34);
		assertArrayEquals(new byte[] { 0x12, 0x34 },
				pbx.awaitAlpha(from, PbxStub.ALPHA_REQ_RESPONSE, TestTerminal.TIMEOUT).getAlphaParameters());
		pbx.sendCongestion(false);
		awaitLcd(recorder, 1, "");
		// ECS (0xFF, 0x00) disables the terminal: the LCD shows the disable message and the
		// listener's first recorded exception is a KtDisableException.
		pbx.sendEcs(0xFF, 0x00);
		awaitLcd(recorder, 1, Messages.LCD_KT_DISABLE.toString());
		sync();
		assertTrue(recorder.exceptions.get(0) instanceof KtDisableException);
		// This press, made while disabled, must also be dropped.
		kt.click(BasicKeyType.DIAL_KEY_5);
		// Counting again means the hook-state notice awaited is the one sent after enabling, not
		// the one from registration.
		int cleared = pbx.getReceivedCount();
		// ECS (0xFF, 0x01) enables the terminal again: the LCD line clears and a hook-state notice
		// with two zero parameters follows.
		pbx.sendEcs(0xFF, 0x01);
		awaitLcd(recorder, 1, "");
		assertArrayEquals(new byte[] { 0, 0 },
				pbx.awaitAlpha(cleared, PbxStub.ALPHA_HOOK_STATE_NOTICE, TestTerminal.TIMEOUT).getAlphaParameters());
		// Only this digit reaches the PBX: exactly one dial notice since from, with 6 as its first
		// parameter, shows both presses of 5 were dropped.
		kt.click(BasicKeyType.DIAL_KEY_6);
		assertEquals(6, pbx.awaitAlpha(from, PbxStub.ALPHA_DIAL_NOTICE, TestTerminal.TIMEOUT).getAlphaParameters()[0]);
		assertEquals(1, count(from, PbxStub.ALPHA_DIAL_NOTICE));
	}

	@Test
	public void silencePastTheKeepAliveIntervalReinitialisesTheTerminal() throws Exception {
		terminal.start();
		// the PBX now asks for a keep-alive every second, then sends one and falls silent
		int ok = PbxStub.constantInt("IP_REGISTER_RESPONSE_OK");
		// The OK code is sent high byte first, followed by the two bytes 0 and 1.
		pbx.send(PbxStub.IP_REGISTER_RESPONSE, (byte) (ok >> 8), (byte) ok, (byte) 0, (byte) 1);
		int from = pbx.getReceivedCount();
		pbx.sendKeepAlive();
		// One keep-alive is answered; with no more traffic the terminal then registers a second
		// time on its own.
		terminal.awaitFrames(from, PbxStub.KEEP_ALIVE_RESPONSE, 1);
		assertTrue(pbx.awaitRegistrations(2, TestTerminal.TIMEOUT));
	}

	@Test
	public void aResetFromThePbxRestartsTheServicesKt() throws Exception {
		terminal.start();
		final AndroidKt before = terminal.service.getKt();
		// A reset must replace the service's AndroidKt with a new activated instance, so the wait
		// compares against the instance held before.
		pbx.sendReset();
		TestTerminal.await("a new activated kt", new Callable<Boolean>() {
			public Boolean call() {
				AndroidKt kt = terminal.service.getKt();
				return kt != before && kt.isActivate();
			}
		});
		// The new kt registers again, two registrations in all.
		assertEquals(2, pbx.getRegistrationCount());
	}

	@Test
	public void theBackupFileServesTheSystemDataWhileTheServerIsUnreachable() throws Exception {
		// External storage is mounted so the start can write the backup into the public Downloads
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		terminal.start();
		File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"kt_system_data.xml");
		assertTrue(backup.exists());
		DaoFactory dao = terminal.service.getDatabase().getDaoFactory();
		LineKeyInformation key = dao.getLineKeyInformationDao().read(1);
		// The stored name is changed so that a restore from the backup is visible: it must come
		// back as Line1.
		key.setName("stale");
		dao.getLineKeyInformationDao().update(key);

		// With the web server closed the download fails, leaving the backup file as the source of
		// system data.
		terminal.web.close();
		final AndroidKt before = terminal.service.getKt();
		terminal.service.stop();
		terminal.service.start();
		TestTerminal.await("a new activated kt", new Callable<Boolean>() {
			public Boolean call() {
				AndroidKt kt = terminal.service.getKt();
				return kt != before && kt.isActivate();
			}
		});
		// The restored name, a second registration and the backup's removal after use are all
		// checked.
		assertEquals("Line1", dao.getLineKeyInformationDao().read(1).getName());
		assertEquals(2, pbx.getRegistrationCount());
		assertFalse(backup.exists());

		// a backup that cannot be opened (a socket) fails the data sync as no backup does
		File socket = File.createTempFile("ktbackup", ".sock", new File("/tmp"));
		socket.delete();
		try (ServerSocketChannel channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
			channel.bind(UnixDomainSocketAddress.of(socket.toPath()));
		}
		// The backup path becomes a link to the socket, so the file exists but cannot be opened as
		// a backup.
		Files.createSymbolicLink(backup.toPath(), socket.toPath());
		try {
			terminal.service.stop();
			terminal.service.start();
			awaitNotification(R.integer.notify_id_data_sync_failed);
		} finally {
			// Both are removed even when the wait fails, so no later test finds the link in
			// Downloads.
			backup.delete();
			socket.delete();
		}
	}

	@Test
	public void ecsCodesBecomeTheCallStateAndTheServiceFollowsThem() throws Exception {
		terminal.start();
		// The first ECS moves the kt to OFFERING, and the service opens the call screen as an
		// activity.
		pbx.sendEcs(1, (2 << 6) | 1);
		sync();
		assertEquals(KtStatus.OFFERING, terminal.service.getKt().getStatus());
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AndroidKtActivityImpl.class.getName(), screen.getComponent().getClassName());

		pbx.sendEcs(11, (1 << 6) | 1);
		sync();
		assertEquals(KtStatus.CONNECTED, terminal.service.getKt().getStatus());
		pbx.sendEcs(17, (1 << 6) | 1);
		sync();
		assertEquals(KtStatus.DISCONNECTED, terminal.service.getKt().getStatus());
		int id = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.notify_id_onhook_confirmation);
		// The on-hook confirmation notification comes 5000 ms after the disconnection: it is
		// absent after 4900 ms of main-looper time and present after 100 ms more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertNull(shadowOf(notifications()).getNotification(id));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotNull(shadowOf(notifications()).getNotification(id));
	}

	@Test
	public void toneCommandsStartAndStopTheirTones() throws Exception {
		// Every media source reports a duration of 1000 ms and no preparation delay, so the
		// shadowed MediaPlayer can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		// Descriptors are turned into data sources keyed only by their offset, so a source built
		// below from the same asset equals the one the player set.
		DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
			public String toString(FileDescriptor fd, long offset) {
				return "offset " + offset;
			}
		});
		terminal.start();
		// The fields read below belong to the tone player this factory returns.
		NxTonePlayer player = new NxMediaFactory(RuntimeEnvironment.getApplication()).getMedia().getTone();
		// ToneGenerator's samples in an AudioTrack: splash, tone, ringer, ringer circuit, audible
		int[][] generated = { { PbxStub.ALPHA_SPLASH_TONE_CONTROL, 0x01, 0x02 }, { PbxStub.ALPHA_TONE_CONTROL, 0x01, 0x02 },
				{ PbxStub.ALPHA_RINGER_CONTROL, 0x01, 0x02 }, { PbxStub.ALPHA_RINGER_CIRCUIT_CONTROL, 0x01, 0x02 },
				{ PbxStub.ALPHA_AUDIBLE_SOUND_CONTROL, 0x01, 0x00 } };
		// Each generated tone must set the player's audioTrack playing; the same command with both
		// values 0 must clear playingToneId and stop that same track.
		for (int[] command : generated) {
			pbx.sendTone(command[0], command[1], command[2]);
			sync();
			AudioTrack track = (AudioTrack) field(player, "audioTrack");
			assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
			pbx.sendTone(command[0], 0x00, 0x00);
			sync();
			assertNull(field(player, "playingToneId"));
			assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
		}
		// files: the 9th preset melody, the hold tone, the congestion tone
		ShadowMediaPlayer media = shadowOf((MediaPlayer) field(field(player, "nxMelodyPlayer"), "mediaPlayer"));
		// The melody player's MediaPlayer is looked up once; each file command must start it with
		// the matching asset as its data source, and the stop command must return it to IDLE.
		int[][] played = { { PbxStub.ALPHA_RINGER_CONTROL, 0x08, 0x80 }, { PbxStub.ALPHA_AUDIBLE_SOUND_CONTROL, 6, 0 },
				{ PbxStub.ALPHA_AUDIBLE_SOUND_CONTROL, 10, 0 } };
		String[] files = { "melody/preset_melody_09.wav", "tone/hold.wav", "tone/congestion.wav" };
		for (int i = 0; i < played.length; i++) {
			pbx.sendTone(played[i][0], played[i][1], played[i][2]);
			sync();
			assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
			AssetFileDescriptor file = RuntimeEnvironment.getApplication().getAssets().openFd(files[i]);
			assertEquals(DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength()),
					media.getDataSource());
			pbx.sendTone(played[i][0], 0x00, 0x00);
			sync();
			assertEquals(ShadowMediaPlayer.State.IDLE, media.getState());
		}
	}

	@Test
	public void theCallTimerShowsAndStopsTheCallTime() throws Exception {
		terminal.start();
		final TestTerminal.Recorder recorder = new TestTerminal.Recorder();
		terminal.service.getKt().addStateListener(recorder);
		pbx.sendTalkingTimerInitial(3599);
		pbx.sendDurationTimer(0, 0);
		awaitLcd(recorder, 1, String.format(Messages.LCD_CALL_TIME_FORMAT.toString(), 59, 59));
		String hour = String.format(Messages.LCD_CALL_TIME_FORMAT_WITH_HOUR.toString(), 1, 0, 0);
		awaitLcd(recorder, 1, hour);
		pbx.sendDurationTimer(1, 0);
		sync();
		Thread.sleep(1200);
		assertEquals(hour, recorder.lcd.get(1).trim());
	}

	/**
	 * getDeclaredField only looks at the object's own class, so the field must be declared there,
	 * not in a superclass.
	 */
	private static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** Waits until the terminal has handled everything the PBX sent before (it answers in order). */
	private void sync() throws Exception {
		// Counting before sending makes the awaited answer the one to this check; the final idle
		// runs whatever its handling queued on the loopers.
		int from = pbx.getReceivedCount();
		pbx.sendTerminalCheck(0x5A, 0xA5);
		pbx.awaitAlpha(from, PbxStub.ALPHA_REQ_RESPONSE, TestTerminal.TIMEOUT);
		TestTerminal.idle();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Resolves the id from its integer resource and polls until the shadowed manager holds a
	 * notification with that id.
	 */
	private static void awaitNotification(int idResource) throws Exception {
		final int id = RuntimeEnvironment.getApplication().getResources().getInteger(idResource);
		TestTerminal.await("notification " + id, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(notifications()).getNotification(id) != null;
			}
		});
	}

	/**
	 * Updates configuration row 1; it must run after create() and before service.start() to affect
	 * the first retry.
	 */
	private void setRetryInterval(int seconds) {
		DaoFactory dao = terminal.service.getDatabase().getDaoFactory();
		TerminalConfiguration conf = dao.getTerminalConfigurationDao().read(1);
		conf.setRetryInterval(seconds);
		dao.getTerminalConfigurationDao().update(conf);
	}

	/**
	 * Counts the frames with the given alpha code from index from to the end of all the PBX
	 * received.
	 */
	private int count(int from, int alphaCode) {
		List<PbxStub.Command> all = pbx.getReceived();
		int count = 0;
		for (int i = from; i < all.size(); i++) {
			count += all.get(i).getAlphaCode() == alphaCode ? 1 : 0;
		}
		return count;
	}

	/**
	 * lcd.size() > line keeps the poll from reading a line not yet recorded, and the line is
	 * compared after trimming.
	 */
	private static void awaitLcd(final TestTerminal.Recorder recorder, final int line, final String text)
			throws Exception {
		TestTerminal.await("LCD line " + line + " '" + text + "'", new Callable<Boolean>() {
			public Boolean call() {
				return recorder.lcd.size() > line && recorder.lcd.get(line).trim().equals(text);
			}
		});
	}
}
