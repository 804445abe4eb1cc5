package jp.co.renviza.kt.core.nx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.CompoundButton;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.stub.PbxStub;
import jp.co.renviza.kt.ui.app.AndroidKtActivityImpl;

/** Voice: RTP sessions the PBX orders, carried by the native stand-in, and the screen's audio keys. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

	/** The far end of the calls: another loopback address than the terminal's own 127.0.0.1. */
	private static final String PEER = "127.0.0.2";

	@Rule
	public final TestTerminal terminal = new TestTerminal();

	@Test
	public void rtpSessionsStartChangeAndStopTheStreamOnTheBoundPort() throws Exception {
		terminal.start();
		// The RTP port comes from the stored configuration; the SDP answers and the source port of
		// the packets must both use it.
		int rtpPort = terminal.service.getDatabase().getDaoFactory().getTerminalConfigurationDao().read(1).getRtpPort();
		String format = Constants.SDP_DESCRIPTION.toString();
		// Two peers, so the session change can be seen moving the stream to a different port.
		try (DatagramSocket first = peer(); DatagramSocket second = peer()) {
			int from = terminal.pbx.getReceivedCount();
			terminal.pbx.sendRtpCapacityQuery();
			// Before any session, the SDP at body offset 0 names the terminal's own address in
			// both places.
			assertEquals(String.format(format, 1, "127.0.0.1", "127.0.0.1", rtpPort),
					sdpOf(terminal.awaitFrames(from, 0x2407, 1).get(0), 0));

			terminal.pbx.sendRtpSessionStart(PbxStub.peerSdp(PEER, first.getLocalPort()));
			String answer = String.format(format, 1, PEER, "127.0.0.1", rtpPort);
			// The start answer's SDP sits at offset 2 and names the peer as its first address.
			assertEquals(answer, sdpOf(terminal.awaitFrames(from, 0x2431, 1).get(0), 2));
			assertRtpFrom(first, rtpPort);

			terminal.pbx.sendRtpSessionChange(PbxStub.peerSdp(PEER, second.getLocalPort()));
			assertEquals(answer, sdpOf(terminal.awaitFrames(from, 0x2433, 1).get(0), 2));
			assertRtpFrom(second, rtpPort);

			terminal.pbx.sendRtpSessionStop();
			// The stop answer's whole body is compared through Command.toString.
			assertEquals("2432: 00 01", terminal.awaitFrames(from, 0x2432, 1).get(0).toString());
			// The stream ends: soon no packet arrives for a while.
			second.setSoTimeout(300);
			// Packets already in flight may still arrive, so reading until a 300 ms gap shows the
			// stream has stopped; reaching TIMEOUT without such a gap fails the test.
			long end = System.currentTimeMillis() + TestTerminal.TIMEOUT;
			try {
				while (System.currentTimeMillis() < end) {
					second.receive(new DatagramPacket(new byte[512], 512));
				}
			} catch (SocketTimeoutException stopped) {
				return;
			}
			throw new AssertionError("the stream goes on");
		}
	}

	@Test
	public void inBandDtmfSoundsInTheStreamUnlessTheScreenMutesIt() throws Exception {
		AndroidKtActivityImpl screen = startScreen();
		try (DatagramSocket peer = peer()) {
			int from = terminal.pbx.getReceivedCount();
			terminal.pbx.sendRtpSessionStart(PbxStub.peerSdp(PEER, peer.getLocalPort()));
			// The kt handles one command after the other: once the query is answered, the start is done.
			terminal.pbx.sendRtpCapacityQuery();
			terminal.awaitFrames(from, 0x2407, 1);

			// Mute is pressed before the DTMF command so the digit is sent while muted.
			screen.findViewById(R.id.mute_button).performClick();
			assertTrue(terminal.service.getKt().isAudioMute());
			// DialSignalSend: session 1, digit 5 for 100 x 20 ms.
			terminal.pbx.send(PbxStub.DIAL_SIGNAL_SEND, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 100, (byte) 5,
					(byte) 1, (byte) 0, (byte) 5);
			// Within 500 ms no packet may carry a non-silent payload; after unmuting, the tone
			// must get through within 3 s.
			assertFalse("tone while muted", toneWithin(peer, 500));
			screen.findViewById(R.id.mute_button).performClick();
			assertTrue("tone", toneWithin(peer, 3000));
		}
	}

	@Test
	public void theSpeakerFollowsTheScreenAndTheHeadsetAndIdleResetsSpeakerAndMute() throws Exception {
		AndroidKtActivityImpl screen = startScreen();
		CompoundButton speaker = (CompoundButton) screen.findViewById(R.id.imageButton1);
		CompoundButton mute = (CompoundButton) screen.findViewById(R.id.mute_button);
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// ECS 11 on 0x40 brings the call to CONNECTED before the audio keys are used.
		terminal.pbx.sendEcs(11, 0x40);
		TestTerminal.await("connected", () -> terminal.service.getKt().getStatus() == KtStatus.CONNECTED);

		speaker.performClick();
		mute.performClick();
		assertTrue(audio.isSpeakerphoneOn());
		// Plugging a headset turns the speakerphone off, and unplugging it turns it back on, as
		// the speaker key stays checked.
		headset(1);
		assertFalse("speaker off with a headset", audio.isSpeakerphoneOn());
		headset(0);
		assertTrue("speaker back without it", audio.isSpeakerphoneOn());

		// ECS 0 returns to idle, which must uncheck both keys and reset speakerphone and mute.
		terminal.pbx.sendEcs(0, 0x40);
		TestTerminal.await("idle", () -> !speaker.isChecked() && !mute.isChecked());
		assertFalse(audio.isSpeakerphoneOn());
		assertFalse(terminal.service.getKt().isAudioMute());
	}

	@Test
	public void aSessionOfAnotherNumberIsRefused() throws Exception {
		terminal.start();
		TestTerminal.Recorder recorder = new TestTerminal.Recorder();
		terminal.service.getKt().addStateListener(recorder);
		int from = terminal.pbx.getReceivedCount();
		// The SDP is encoded in SJIS as sdpOf reads it, then framed by hand: a four-byte head
		// ending in the SDP length plus one, the SDP, and a trailing zero byte left by copyOf.
		byte[] sdp = PbxStub.peerSdp(PEER, 40000).getBytes(Charset.forName("SJIS"));
		byte[] body = Arrays.copyOf(new byte[] { 0, 2, 0, (byte) (sdp.length + 1) }, 4 + sdp.length + 1);
		System.arraycopy(sdp, 0, body, 4, sdp.length);
		terminal.pbx.send(PbxStub.RTP_SESSION_START, body);
		// The refusal shows as the RTP init failure on the LCD.
		TestTerminal.await("the RTP error", () -> recorder.lcd.toString().contains(Messages.LCD_FAILED_INIT_RTP.toString()));
		// Once this later query is answered, the start is fully handled, so a missing start
		// response in the loop below is final.
		terminal.pbx.sendRtpCapacityQuery();
		terminal.awaitFrames(from, 0x2407, 1);
		for (PbxStub.Command command : terminal.pbx.getReceived()) {
			assertFalse(command.getCode() == PbxStub.RTP_SESSION_START_RESPONSE);
		}
	}

	/**
	 * The screen is launched between create() and start(), so it is in place when the service
	 * starts.
	 */
	private AndroidKtActivityImpl startScreen() throws Exception {
		terminal.create();
		AndroidKtActivityImpl screen = terminal.launch(AndroidKtActivityImpl.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		terminal.start();
		return screen;
	}

	/**
	 * Broadcasts a headset change with state 1 for plugged or 0 for unplugged, then idles so the
	 * receivers run.
	 */
	private static void headset(int state) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		TestTerminal.idle();
	}

	private static DatagramSocket peer() throws Exception {
		DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(PEER));
		socket.setSoTimeout((int) TestTerminal.TIMEOUT);
		return socket;
	}

	/** The SDP text of an answer: u16 length at offset, then the text. */
	private static String sdpOf(PbxStub.Command answer, int offset) {
		byte[] body = answer.getBody();
		// The length is big-endian: bytes 0x01 0x2C give 300.
		int length = ((body[offset] & 0xFF) << 8) | (body[offset + 1] & 0xFF);
		return new String(body, offset + 2, length, Charset.forName("SJIS"));
	}

	/** An RTP (version 2) packet arrives from the terminal's RTP port. */
	private static void assertRtpFrom(DatagramSocket socket, int port) throws Exception {
		DatagramPacket packet = new DatagramPacket(new byte[512], 512);
		socket.receive(packet);
		// 0x80 in the top two bits of the first byte is RTP version 2.
		assertEquals(0x80, packet.getData()[0] & 0xC0);
		assertEquals(port, packet.getPort());
	}

	/** Whether a packet whose PCMU payload is not silence (0xFF) arrives within millis. */
	private static boolean toneWithin(DatagramSocket socket, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		DatagramPacket packet = new DatagramPacket(new byte[512], 512);
		while (System.currentTimeMillis() < end) {
			socket.receive(packet);
			// Skips the 12-byte RTP header with no CSRC or extension; a packet of 12 bytes or
			// fewer has no payload and counts as silence.
			for (int i = 12; i < packet.getLength(); i++) {
				if (packet.getData()[i] != (byte) 0xFF) {
					return true;
				}
			}
		}
		return false;
	}
}
