/*
 * Checks the web address book settings screen against the terminal's WebAddressInformation row 1.
 * One test blanks the stored address and account and enters new values through
 * TerminalSettingDriver. It then starts the terminal and checks that the first request recorded by
 * the SystemDataServer carries the entered id and password. The other test enters values that
 * break the input rules and checks that each is refused with the format error, leaving the stored
 * row unchanged, while an empty password is accepted.
 */
package jp.co.renviza.kt.ui.app;

import static jp.co.renviza.kt.ui.app.TerminalSettingDriver.enter;
import static jp.co.renviza.kt.ui.app.TerminalSettingDriver.open;
import static jp.co.renviza.kt.ui.app.TerminalSettingDriver.openIndividualSettings;
import static jp.co.renviza.kt.ui.app.TerminalSettingDriver.refused;
import static jp.co.renviza.kt.ui.app.TerminalSettingDriver.tap;
import static jp.co.renviza.kt.ui.app.TerminalSettingDriver.value;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.WebAddressInformation;
import jp.co.renviza.kt.database.WebAddressInformationDao;
import jp.co.renviza.kt.stub.SystemDataServer;

/** Web address book account and addresses. */
@RunWith(RobolectricTestRunner.class)
public class WebAddressBookSettingTest {

	@Rule
	public final TestTerminal terminal = new TestTerminal();
	/**
	 * Fetched in setUp after create(), so every test starts from a created terminal with this DAO
	 * at hand.
	 */
	private WebAddressInformationDao dao;

	@Before
	public void setUp() throws Exception {
		terminal.create();
		dao = terminal.service.getDatabase().getDaoFactory().getWebAddressInformationDao();
	}

	@Test
	public void theSystemDataDownloadUsesTheAddressAndAccountEntered() throws Exception {
		// Clears the stored LAN address, id and password of row 1, so the later request can only
		// carry what is typed on the screen.
		WebAddressInformation blank = dao.read(1);
		blank.setIpAddressForLan("0.0.0.0");
		blank.setUserId("");
		blank.setPassword("");
		dao.update(blank);
		TerminalIndividualSetting individual = openIndividualSettings(terminal);
		// Row 3 of the individual settings list is the one tapped before open() returns the
		// WebAddressBookSetting screen.
		tap(individual, 3);
		WebAddressBookSetting setting = open(terminal, individual, WebAddressBookSetting.class);
		enter(setting, 0, "127.0.0.9");
		enter(setting, 1, terminal.webHost);
		enter(setting, 2, terminal.web.getId());
		enter(setting, 3, terminal.web.getPass());
		assertEquals(terminal.webHost, value(setting, 1));
		assertEquals(terminal.web.getId(), value(setting, 2));
		assertEquals("********", value(setting, 3));
		assertEquals("http://127.0.0.9/", WebAddressInformation.get3gUrl(dao.read(1)));

		// Starting the terminal is what produces the request, and only the first recorded request
		// is checked.
		terminal.start();
		List<SystemDataServer.Request> requests = terminal.web.getRequests();
		assertEquals(terminal.web.getId(), requests.get(0).getId());
		assertEquals(terminal.web.getPass(), requests.get(0).getPass());
	}

	@Test
	public void addressesAndAccountOutOfTheirRulesAreRefused() {
		WebAddressBookSetting setting = terminal.launch(WebAddressBookSetting.class, new Intent());
		WebAddressInformation before = dao.read(1);
		// The rejected values are an octet above 255, a nine-letter id and a six-character
		// password; the row read back afterwards must keep all three fields.
		refused(setting, 1, "256.0.0.1", R.string.text_input_error_format);
		refused(setting, 2, "abcdefghi", R.string.text_input_error_format);
		refused(setting, 3, "short1", R.string.text_input_error_format);
		WebAddressInformation after = dao.read(1);
		assertEquals(before.getIpAddressForLan(), after.getIpAddressForLan());
		assertEquals(before.getUserId(), after.getUserId());
		assertEquals(before.getPassword(), after.getPassword());

		// An empty password is accepted rather than refused, is stored as empty, and shows as an
		// empty value instead of asterisks.
		enter(setting, 3, "");
		assertEquals("", dao.read(1).getPassword());
		assertEquals("", value(setting, 3));
	}
}
