package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertEquals;

import java.util.List;

import android.content.Intent;

import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.stub.PbxStub;

/** The main screen as the launcher starts it, driven by the PBX stand-in. */
final class MainScreenDriver {

	/** Key frames (0x2301): the function key FUNC and the dial key *. */
	static final int[] FUNCTION = { 3, 0x23, 0x04, 0 };
	static final int[] ASTERISK = { 3, 0x21, 0x0B, 0 };

	private MainScreenDriver() {
	}

	/** Launches the main screen, starts the terminal and waits until the screen shows it active. */
	static AndroidKtActivityImpl start(TestTerminal terminal) throws Exception {
		if (terminal.service == null) {
			terminal.create();
		}
		final AndroidKtActivityImpl screen = terminal.launch(AndroidKtActivityImpl.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		terminal.start();
		TestTerminal.await("the active screen", () -> screen.isActivate());
		return screen;
	}

	/** ECS of the call captured on the extension key, and the state the screen then shows. */
	static void ecs(TestTerminal terminal, final AndroidKtActivityImpl screen, int callStatus, final KtStatus status)
			throws Exception {
		terminal.pbx.sendEcs(callStatus, 0x40);
		TestTerminal.await("state " + status, () -> screen.status == status);
	}

	/** Waits for the alpha-bus frames (0x2301) sent from index from on and compares them. */
	static void assertKeys(TestTerminal terminal, int from, int[]... expected) throws Exception {
		List<PbxStub.Command> frames = terminal.awaitFrames(from, PbxStub.ALPHA_BUS_UP, expected.length);
		for (int i = 0; i < expected.length; i++) {
			StringBuilder text = new StringBuilder("2301:");
			for (int b : expected[i]) {
				text.append(String.format(" %02X", b));
			}
			assertEquals("frame " + i, text.toString(), frames.get(i).toString());
		}
	}
}
