/*
 * Robolectric tests for two per-terminal settings screens: the RTP/RTCP TOS value and the audio
 * control list. Each test works against a fresh TestTerminal that the JUnit rule builds and that
 * setUp only creates, so a value can be stored before the kt reads it. An accepted value is
 * checked where it takes effect after terminal.start(): the TOS in the NativeRtp singleton, and
 * the RTP port in the capacity answer sent to the PBX stub. A refused value is checked by reading
 * configuration row 1 before and after the entry.
 */
package jp.co.renviza.kt.ui.app;

import static jp.co.renviza.kt.ui.app.TerminalSettingDriver.dialog;
import static jp.co.renviza.kt.ui.app.TerminalSettingDriver.enter;
import static jp.co.renviza.kt.ui.app.TerminalSettingDriver.open;
import static jp.co.renviza.kt.ui.app.TerminalSettingDriver.openIndividualSettings;
import static jp.co.renviza.kt.ui.app.TerminalSettingDriver.refused;
import static jp.co.renviza.kt.ui.app.TerminalSettingDriver.tap;
import static jp.co.renviza.kt.ui.app.TerminalSettingDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.database.TerminalConfigurationDao;
import jp.co.renviza.kt.media.nx.NativeRtp;
import jp.co.renviza.kt.stub.PbxStub;

/** RTP/RTCP TOS, audio control settings. */
@RunWith(RobolectricTestRunner.class)
public class AudioTosSettingTest {

	@Rule
	public final TestTerminal terminal = new TestTerminal();
	private TerminalConfigurationDao dao;

	@Before
	public void setUp() throws Exception {
		terminal.create();
		// Row 1 of the terminal configuration table is the only row these tests read or write.
		dao = terminal.service.getDatabase().getDaoFactory().getTerminalConfigurationDao();
	}

	@Test
	public void theTosEnteredReachesTheNativeLibraryAtTheNextStart() throws Exception {
		// Row 1 of the individual settings list leads to TosSettingActivity; the audio test below
		// uses row 2 for AudioControlSetting.
		TerminalIndividualSetting individual = openIndividualSettings(terminal);
		tap(individual, 1);
		TosSettingActivity tos = open(terminal, individual, TosSettingActivity.class);
		enter(tos, 0, "46");
		assertEquals("46", value(tos, 0));

		// The start comes after the entry because the assertion below expects the stored TOS to
		// reach NativeRtp only when the kt starts.
		terminal.start();
		// The value NativeRtp passed to NativeRtpJNI.conf when the kt started.
		Field conf = NativeRtp.class.getDeclaredField("rtpRtcpTos");
		// rtpRtcpTos is not public, so reflection with setAccessible is needed to read it from the
		// NativeRtp singleton.
		conf.setAccessible(true);
		assertEquals(46, conf.getInt(NativeRtp.getNativeRtp()));
	}

	@Test
	public void aTosOutsideOneByteIsRefused() {
		TosSettingActivity tos = terminal.launch(TosSettingActivity.class, new Intent());
		int before = dao.read(1).getRtpRtcpTos();
		// 256 is one past the largest one-byte value, 255. The non-numeric "x" gets the same range
		// message.
		refused(tos, 0, "256", R.string.text_input_error_range);
		refused(tos, 0, "x", R.string.text_input_error_range);
		assertEquals(before, dao.read(1).getRtpRtcpTos());
	}

	@Test
	public void theRtpPortEnteredIsTheOneOfferedToThePbx() throws Exception {
		TerminalIndividualSetting individual = openIndividualSettings(terminal);
		tap(individual, 2);
		AudioControlSetting audio = open(terminal, individual, AudioControlSetting.class);
		// The port must be even to pass the even-number rule tested below, and it is one the OS
		// just released.
		int port = freeEvenUdpPort();
		enter(audio, 0, String.valueOf(port));
		assertEquals(String.valueOf(port), value(audio, 0));

		terminal.start();
		// Received frames are counted first, so awaitFrames only matches the answer to this query.
		int from = terminal.pbx.getReceivedCount();
		terminal.pbx.send(PbxStub.RTP_SESSION_CAPACITY_QUERY);
		byte[] answer = terminal.awaitFrames(from, PbxStub.RTP_SESSION_CAPACITY_QUERY_RESPONSE, 1).get(0).getBody();
		// ISO-8859-1 maps each byte to exactly one char, so the SDP media line "m=audio <port> "
		// can be found whatever other bytes the body holds.
		assertTrue(new String(answer, StandardCharsets.ISO_8859_1).contains("m=audio " + port + " "));
	}

	@Test
	public void anOddOrOutOfRangeRtpPortIsRefused() {
		AudioControlSetting audio = terminal.launch(AudioControlSetting.class, new Intent());
		int before = dao.read(1).getRtpPort();
		// 5005 is odd but within range, so only the even-number rule rejects it. 65536 is one past
		// the largest UDP port, 65535.
		refused(audio, 0, "5005", R.string.text_input_error_not_even);
		refused(audio, 0, "65536", R.string.text_input_error_range);
		assertEquals(before, dao.read(1).getRtpPort());
	}

	@Test
	public void aWrongOrTooLongPasswordKeepsTheUserRows() {
		AudioControlSetting audio = terminal.launch(AudioControlSetting.class, new Intent());
		ListView list = (ListView) audio.findViewById(R.id.terminal_setting_list);
		// Two rejected passwords: a wrong one and a 17-character one. Each must show the failure
		// toast and leave the list at its single row, which gives the two toasts counted at the
		// end.
		for (String password : new String[] { "notthepassword", "12345678901234567" }) {
			shadowOf(audio).clickMenuItem(R.id.menu_audio_control_setting_password);
			((EditText) shadowOf(dialog()).getView()).setText(password);
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper lets the toast and any list change happen before they are
			// checked.
			TestTerminal.idle();
			assertEquals(audio.getString(R.string.setting_audio_control_authentication_failed),
					ShadowToast.getTextOfLatestToast());
			assertEquals(1, list.getAdapter().getCount());
		}
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void theDevicePresetFillsTheRowFromItsProperties() {
		// Non-preset values are stored first, so each assertion below shows that the preset
		// overwrote its field.
		TerminalConfiguration conf = dao.read(1);
		conf.setEchoCancelerTail(256);
		conf.setJitterBufferMin(7);
		conf.setAgcMaxGain(10);
		dao.update(conf);
		AudioControlSetting audio = terminal.launch(AudioControlSetting.class, new Intent());
		shadowOf(audio).clickMenuItem(R.id.menu_audio_control_setting_auto_config_by_device);
		// Item 0 of the device chooser is the entry whose values come from
		// audio-default.properties.
		shadowOf(dialog()).clickOnItem(0);
		TestTerminal.idle();

		// audio-default.properties
		conf = dao.read(1);
		assertEquals(128, conf.getEchoCancelerTail());
		assertEquals(5, conf.getJitterBufferMin());
		assertEquals(30, conf.getAgcMaxGain());
		assertFalse(conf.isAudioAutoConfig());
	}

	private static int freeEvenUdpPort() throws IOException {
		// Binding port 0 lets the OS choose a free port. Odd ports are closed and the loop tries
		// again, and try-with-resources also closes the even one before it is returned, so the
		// terminal can bind it.
		for (;;) {
			try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
				if (socket.getLocalPort() % 2 == 0) {
					return socket.getLocalPort();
				}
			}
		}
	}
}
