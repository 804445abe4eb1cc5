/*
 * Checks the full start of the terminal service: registration with the PBX, one web download of
 * system data, activation, and what happens when the download or the authentication is refused.
 * Each test begins from the TestTerminal rule, with start() for a ready terminal or with create()
 * so that stored settings can be changed before service.start(). The last test records key presses
 * as one-touch dials and compares the frames a playback sends with those the recording sent.
 */
package jp.co.renviza.kt.core.nx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.NotificationManager;
import android.content.Context;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.OneTouchDial;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.bean.WebAddressInformation;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.core.AndroidKt;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.stub.PbxStub;

/** The KT-mode terminal as AndroidKtService starts it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NxAndroidKtTest {

	@Rule
	public final TestTerminal terminal = new TestTerminal();

	@Test
	public void registersActivatesAndStoresTheSystemData() throws Exception {
		// A single start must give one registration and one web request; the values read back are
		// the system data the download stored in the database.
		terminal.start();
		assertEquals(1, terminal.pbx.getRegistrationCount());
		assertEquals(1, terminal.web.getRequests().size());

		DaoFactory dao = terminal.service.getDatabase().getDaoFactory();
		assertEquals("Line1", dao.getLineKeyInformationDao().read(1).getName());
		assertEquals(132, dao.getLineKeyInformationDao().read(9).getType());
		assertFalse(dao.getSpecialDialDao().find().isEmpty());
		assertEquals("200", dao.getTerminalConfigurationDao().read(1).getExtensionNo());
	}

	@Test
	public void aDownloadTheServerRefusesFailsTheStart() throws Exception {
		// create() builds the service without starting it, so the web password can be changed
		// before the first download.
		terminal.create();
		DaoFactory dao = terminal.service.getDatabase().getDaoFactory();
		WebAddressInformation web = dao.getWebAddressInformationDao().read(1);
		web.setPassword("wrongpass");
		dao.getWebAddressInformationDao().update(web);
		// Wi-Fi is turned on before service.start() runs, as in the other tests that start the
		// service by hand.
		TestTerminal.setWifi(true);
		terminal.service.start();

		final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The failure is seen as the data-sync-failed notification, whose id is read from its
		// integer resource.
		final int id = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.notify_id_data_sync_failed);
		TestTerminal.await("the data-sync failure notification", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(notifications).getNotification(id) != null;
			}
		});
		// The refused download leaves the terminal with no registration and not activated.
		assertEquals(0, terminal.pbx.getRegistrationCount());
		assertFalse(terminal.service.getKt().isActivate());
	}

	@Test
	public void aWrongUserIdLeavesTheTerminalUnregisteredWithTheAuthenticationError() throws Exception {
		terminal.create();
		DaoFactory dao = terminal.service.getDatabase().getDaoFactory();
		TerminalConfiguration conf = dao.getTerminalConfigurationDao().read(1);
		// With a user id that does not match, the service starts but is refused at authentication,
		// which shows as an LCD message.
		conf.setUserId("ffffffffffff");
		dao.getTerminalConfigurationDao().update(conf);
		TestTerminal.setWifi(true);
		terminal.service.start();
		// The listener is added after service.start() has been called, and the wait searches all
		// the LCD text it has recorded for the message.
		final TestTerminal.Recorder recorder = new TestTerminal.Recorder();
		terminal.service.getKt().addStateListener(recorder);

		TestTerminal.await("the authentication error", new Callable<Boolean>() {
			public Boolean call() {
				return recorder.lcd.toString().contains(Messages.LCD_AUTHENTICATION_FAILED.toString());
			}
		});
		assertFalse(terminal.service.getKt().isActivate());
	}

	@Test
	public void aRecordedOneTouchSequencePlaysBackAsTheSameKeyFrames() throws Exception {
		terminal.start();
		AndroidKt kt = terminal.service.getKt();
		// Frames are counted from here so that only those sent during recording are matched.
		int from = terminal.pbx.getReceivedCount();
		kt.beginRecord();
		kt.click(BasicKeyType.LINE_KEY_01);
		kt.click(BasicKeyType.DIAL_KEY_2);
		kt.click(BasicKeyType.DIAL_KEY_0);
		List<? extends OneTouchDial> dials = kt.endRecord();
		// Three clicks, so three 0x2301 frames are awaited from the count taken before recording.
		List<PbxStub.Command> recorded = terminal.awaitFrames(from, 0x2301, 3);

		int playedFrom = terminal.pbx.getReceivedCount();
		// Playback must send the same three bodies byte for byte and in the same order.
		kt.playbackByOneTouch(dials);
		List<PbxStub.Command> played = terminal.awaitFrames(playedFrom, 0x2301, 3);
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(recorded.get(i).getBody(), played.get(i).getBody());
		}
	}
}
