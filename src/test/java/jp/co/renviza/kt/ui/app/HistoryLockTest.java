/*
 * Tests that the call-history security setting hides the main screen's history button while the
 * terminal is not yet activated, and shows it again once activation finishes. setUp only creates
 * the terminal, so the test can start it later and wait for the button to return. Screens are
 * launched through PausableScreens, and tearDown pauses them after each test.
 */
package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;

/** The call-history lock set on its screen hides the history button until activation. */
@RunWith(RobolectricTestRunner.class)
public class HistoryLockTest {

	@Rule
	public final TestTerminal terminal = new TestTerminal();
	private final PausableScreens screens = new PausableScreens();

	@Before
	public void setUp() throws Exception {
		terminal.create();
	}

	@After
	public void tearDown() {
		screens.pause();
	}

	@Test
	public void aLockedHistoryIsHiddenUntilTheTerminalIsActivated() throws Exception {
		SettingCallHistorySecurity setting = screens.launch(SettingCallHistorySecurity.class, new Intent());
		ListView rows = (ListView) setting.findViewById(R.id.listview_setting_call_history_security);
		// Row 1 leaves history unlocked, so a main screen launched now shows the button.
		shadowOf(rows).performItemClick(1);
		AndroidKtActivityImpl unlocked = screens.launch(AndroidKtActivityImpl.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(View.VISIBLE, unlocked.findViewById(R.id.call_history_button).getVisibility());

		// Row 0 stores the lock flag, and a main screen launched afterwards starts with the button
		// INVISIBLE.
		shadowOf(rows).performItemClick(0);
		assertTrue(terminal.service.getDatabase().getDaoFactory().getSecurityConfigurationDao().read(1)
				.isSecureLockCallHistory());
		// final so the anonymous Callable below can read it.
		final AndroidKtActivityImpl main = screens.launch(AndroidKtActivityImpl.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.call_history_button).getVisibility());
		// Activation happens only here, and the button is then awaited to become VISIBLE.
		terminal.start();
		TestTerminal.await("the history button", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.call_history_button).getVisibility() == View.VISIBLE;
			}
		});
	}
}
