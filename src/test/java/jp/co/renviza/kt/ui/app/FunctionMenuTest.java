/*
 * Tests of the function menus that the main screen's feature menu starts during a connected call
 * or ringback. They check the key frames the PBX stub receives, the screens the menus start, and
 * that an open menu finishes when the PBX changes the call state. feature builds whichever
 * activity the menu item started, and pick taps an item, asserts the menu finished, and drives it
 * through pause, stop and destroy, so each menu is torn down before the next one opens.
 */
package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static jp.co.renviza.kt.ui.app.MainScreenDriver.ASTERISK;
import static jp.co.renviza.kt.ui.app.MainScreenDriver.FUNCTION;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.database.DaoFactory;

/** In-call and ringback function menus, opened from the main screen's feature menu. */
@RunWith(RobolectricTestRunner.class)
public class FunctionMenuTest {

	/**
	 * Frame expected for each of items 1 and 2 of the in-call menu.
	 */
	private static final int[] ENTER = { 3, 0x23, 0x03, 0 };

	@Rule
	public final TestTerminal terminal = new TestTerminal();

	@Test
	public void lpInCallFunctionsSendTheirKeysAndTheMenuClosesWhenTheCallEnds() throws Exception {
		AndroidKtActivityImpl screen = MainScreenDriver.start(terminal);
		MainScreenDriver.ecs(terminal, screen, 11, KtStatus.CONNECTED);
		int from = terminal.pbx.getReceivedCount();
		// Picking closes the menu, so a new one is opened for each of items 0 to 2.
		for (int item = 0; item < 3; item++) {
			pick(feature(screen), item);
		}
		// Item 0 sends its own frame, and items 1 and 2 each send ENTER, in that order.
		MainScreenDriver.assertKeys(terminal, from, new int[] { 3, 0x23, 0x06, 0 }, ENTER, ENTER);
		ActivityController<Activity> menu = feature(screen);
		// Item 3 only starts the version screen, so pick(menu, -1) then just checks the menu
		// finished and tears it down.
		SystemMenuDriver.tap(menu.get(), 3);
		assertEquals(LpSystemVersionConfirmActivity.class.getName(),
				shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());
		pick(menu, -1);

		Activity open = feature(screen).get();
		// With a menu open, this ECS from the PBX is expected to make it finish on its own.
		terminal.pbx.sendEcs(0, 0x40);
		TestTerminal.await("the menu closed", () -> open.isFinishing());
	}

	@Test
	public void smInCallFunctionsSendTheMonitorSpecialDialAndOpenTheVersion() throws Exception {
		terminal.create();
		DaoFactory dao = terminal.service.getDatabase().getDaoFactory();
		// meType is set to 1 in the stored configuration before the main screen starts, so the
		// menu opened later follows it.
		TerminalConfiguration conf = dao.getTerminalConfigurationDao().read(1);
		conf.setMeType(1);
		dao.getTerminalConfigurationDao().update(conf);
		AndroidKtActivityImpl screen = MainScreenDriver.start(terminal);
		MainScreenDriver.ecs(terminal, screen, 11, KtStatus.CONNECTED);
		int from = terminal.pbx.getReceivedCount();
		pick(feature(screen), 0);
		// Special dial 4023 "*23".
		MainScreenDriver.assertKeys(terminal, from, FUNCTION, ASTERISK, new int[] { 3, 0x21, 0x02, 0 },
				new int[] { 3, 0x21, 0x03, 0 });
		ActivityController<Activity> menu = feature(screen);
		SystemMenuDriver.tap(menu.get(), 1);
		assertEquals(SmVersionConfirm.class.getName(),
				shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());
		// Item 1 is not checked for finishing here, so the menu is torn down directly.
		menu.pause().stop().destroy();
	}

	@Test
	public void theRingbackAutoRecallSendsItsSpecialDialAndTheMenuClosesOnAnswer() throws Exception {
		AndroidKtActivityImpl screen = MainScreenDriver.start(terminal);
		MainScreenDriver.ecs(terminal, screen, 6, KtStatus.RINGBACK);
		int from = terminal.pbx.getReceivedCount();
		pick(feature(screen), 0);
		// Special dial 4003 "*3".
		MainScreenDriver.assertKeys(terminal, from, FUNCTION, ASTERISK, new int[] { 3, 0x21, 0x03, 0 });

		Activity open = feature(screen).get();
		// In ringback the feature menu started is LpRingbackFunctionActivity, not the in-call
		// menu.
		assertEquals(LpRingbackFunctionActivity.class, open.getClass());
		terminal.pbx.sendEcs(11, 0x40);
		TestTerminal.await("the menu closed", () -> open.isFinishing());
	}

	/** Opens the feature menu of the main screen. */
	private static ActivityController<Activity> feature(AndroidKtActivityImpl screen) throws Exception {
		ScreenActions.menu(screen, R.id.menu_feature);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start and resume; the idle that follows lets posted work finish
		// before the caller taps.
		ActivityController<Activity> menu = Robolectric.buildActivity(type, intent).setup();
		TestTerminal.idle();
		return menu;
	}

	/** Chooses an item (none for -1); the menu closes, and the system then destroys it. */
	private static void pick(ActivityController<? extends Activity> menu, int item) {
		if (item >= 0) {
			SystemMenuDriver.tap(menu.get(), item);
		}
		// Fails if the tap did not make the menu finish itself.
		assertTrue(menu.get().isFinishing());
		menu.pause().stop().destroy();
	}
}
