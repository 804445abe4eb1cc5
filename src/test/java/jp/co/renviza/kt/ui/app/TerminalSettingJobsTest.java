/*
 * Walks the settings screens through TerminalSettingDriver after setUp has created the terminal.
 * The tests check which screen each row of the hub and the individual list starts, which rows are
 * disabled in cooperation mode, and that main equipment values are stored and used by the next
 * registration. They also check that choosing SM stores ME type 1 and leads to SmSystemMenu, and
 * that values breaking a rule are refused with their popup while configuration 1 stays unchanged.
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.CooperatedKtAccount;
import jp.co.renviza.kt.bean.CooperationConfiguration;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.stub.PbxStub;

/** Settings hub and terminal individual list, main equipment settings. */
@RunWith(RobolectricTestRunner.class)
public class TerminalSettingJobsTest {

	@Rule
	public final TestTerminal terminal = new TestTerminal();

	@Before
	public void setUp() throws Exception {
		// setUp only creates the terminal; tests that need a connection call start themselves,
		// after their settings are entered.
		terminal.create();
	}

	@Test
	public void everyRowOfTheHubAndTheIndividualListOpensItsScreen() {
		TerminalIndividualSetting individual = openIndividualSettings(terminal);
		Class<?>[] screens = { MainEquipmentSetting.class, TosSettingActivity.class,
				AudioControlSetting.class, WebAddressBookSetting.class, SettingLoggingActivity.class };
		// Rows 0 to 4 of the individual list match, index for index, the screens array.
		for (int row = 0; row < screens.length; row++) {
			assertTrue(tap(individual, row));
			// getNextStartedActivity consumes the record, so each pass reads only the intent from
			// its own tap.
			assertEquals(screens[row].getName(),
					shadowOf(individual).getNextStartedActivity().getComponent().getClassName());
		}

		TerminalSettingActivity hub = terminal.launch(TerminalSettingActivity.class, new Intent());
		Class<?>[] hubScreens = { CooperationSettingActivity.class, UserIndividualSetting.class,
				VersionActivity.class };
		// The hub is checked from row 1, with hubScreens[row - 1]: row 1 gives
		// CooperationSettingActivity and row 3 gives VersionActivity.
		for (int row = 1; row <= hubScreens.length; row++) {
			assertTrue(tap(hub, row));
			assertEquals(hubScreens[row - 1].getName(),
					shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void tosAudioAndMeTypeRowsAreClosedInCooperationMode() {
		// Cooperation mode is set before the screens are launched, so their rows are built in that
		// mode.
		terminal.service.changeCooperationMode(new CooperatedKtAccount());
		TerminalIndividualSetting individual = terminal.launch(TerminalIndividualSetting.class, new Intent());
		// tap returns false for a disabled row; here the rows at index 1 and 2 are disabled, row 3
		// stays enabled, and row 0 of MainEquipmentSetting is disabled.
		assertFalse(tap(individual, 1));
		assertFalse(tap(individual, 2));
		assertTrue(tap(individual, 3));
		MainEquipmentSetting equipment = terminal.launch(MainEquipmentSetting.class, new Intent());
		assertFalse(tap(equipment, 0));
	}

	@Test
	public void theNextRegistrationUsesTheValuesEntered() throws Exception {
		// try-with-resources closes the second PbxStub even when an assertion fails; its string
		// matches the user id entered at row 4.
		try (PbxStub other = new PbxStub(0, "a1b2c3d4e5f6")) {
			DaoFactory dao = terminal.service.getDatabase().getDaoFactory();
			TerminalConfiguration conf = dao.getTerminalConfigurationDao().read(1);
			conf.setMeIpAddress("127.0.0.3"); // nothing listens there
			dao.getTerminalConfigurationDao().update(conf);
			TerminalIndividualSetting individual = openIndividualSettings(terminal);
			tap(individual, 0);
			MainEquipmentSetting equipment = open(terminal, individual, MainEquipmentSetting.class);
			// Rows 1 to 5 take the address, port, ten, user id and retry interval, in that order.
			enter(equipment, 1, "127.0.0.1");
			enter(equipment, 2, String.valueOf(other.getPort()));
			enter(equipment, 3, "7");
			enter(equipment, 4, "a1b2c3d4e5f6");
			// The user id editor is still on the latest dialog; masking with TYPE_MASK_VARIATION
			// isolates the variation bits so the password variation can be compared.
			EditText userId = (EditText) dialog().findViewById(R.id.db_password_edit_text);
			assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD,
					userId.getInputType() & InputType.TYPE_MASK_VARIATION);
			enter(equipment, 5, "30");
			assertEquals(String.valueOf(other.getPort()), value(equipment, 2));
			assertEquals("7", value(equipment, 3));
			// The list shows ten asterisks for the user id instead of its value.
			assertEquals("**********", value(equipment, 4));
			assertEquals("30", value(equipment, 5));
			assertEquals(30, dao.getTerminalConfigurationDao().read(1).getRetryInterval());

			// The terminal starts only after the values are entered, so the first registration
			// uses them.
			terminal.start();
			// Exactly one registration reaches the second PbxStub, and none reaches terminal.pbx.
			assertEquals(1, other.getRegistrationCount());
			assertEquals(0, terminal.pbx.getRegistrationCount());
			byte[] request = other.awaitCommand(PbxStub.IP_REGISTER_REQUEST, 0).getBody();
			// Bytes 12 and 13 of the request are read big-endian: 0x00 and 0x07 give (0 << 8) | 7
			// = 7, the ten entered.
			assertEquals(7, ((request[12] & 0xFF) << 8) | (request[13] & 0xFF));
		}
	}

	@Test
	public void choosingSmStoresMeType1AndLeadsToTheSmScreens() throws Exception {
		TerminalIndividualSetting individual = openIndividualSettings(terminal);
		tap(individual, 0);
		MainEquipmentSetting equipment = open(terminal, individual, MainEquipmentSetting.class);
		assertEquals(equipment.getString(R.string.pbx_type_nx2_lp), value(equipment, 0));
		tap(equipment, 0);
		// Item 0 of the type dialog is SM; idling runs its handler before the database is read.
		shadowOf(dialog()).clickOnItem(0);
		TestTerminal.idle();
		DaoFactory dao = terminal.service.getDatabase().getDaoFactory();
		assertEquals(1, dao.getTerminalConfigurationDao().read(1).getMeType());
		assertEquals(equipment.getString(R.string.pbx_type_nx2_sm), value(equipment, 0));
		// Choosing SM also sets the sort flag of line key group 1.
		assertTrue(dao.getLineKeyGroupInformationDao().read(1).isSort());
		TerminalSettingActivity hub = terminal.launch(TerminalSettingActivity.class, new Intent());
		// After SM is chosen, hub row 1 (cooperation) is disabled.
		assertFalse(tap(hub, 1));

		terminal.start();
		AndroidKtActivityImpl main = terminal.launch(AndroidKtActivityImpl.class, new Intent());
		// With ME type 1 stored, the system setting item starts SmSystemMenu.
		shadowOf(main).clickMenuItem(R.id.menu_system_setting);
		assertEquals(SmSystemMenu.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void valuesOutOfTheirRulesAreRefusedAndNotStored() {
		DaoFactory dao = terminal.service.getDatabase().getDaoFactory();
		CooperationConfiguration cooperation = dao.getCooperationConfigurationDao().read(1);
		// Ten 5 is stored in the cooperation configuration, so entering 5 as the ten collides with
		// it.
		cooperation.setTen(5);
		dao.getCooperationConfigurationDao().update(cooperation);
		TerminalConfiguration before = dao.getTerminalConfigurationDao().read(1);
		MainEquipmentSetting equipment = terminal.launch(MainEquipmentSetting.class, new Intent());

		// refused uses the text as the assertion label, so a failure names the value that was let
		// through.
		refused(equipment, 1, "::1", R.string.text_input_error_format);
		// 65536 is one past the largest 16-bit value, and it is refused as out of range.
		refused(equipment, 2, "65536", R.string.text_input_error_range);
		refused(equipment, 3, "1000", R.string.text_input_error_range);
		refused(equipment, 3, "5", R.string.text_input_error_ten_duplicate_of_cooperation);
		// The 11 characters of 0123456789a fail on size, while the 12 characters of 0123456789ag
		// fail on format; a1b2c3d4e5f6 was accepted in the registration test.
		refused(equipment, 4, "0123456789a", R.string.text_input_error_size_invalid);
		refused(equipment, 4, "0123456789ag", R.string.text_input_error_format);
		// A retry interval of 9 is refused, while 30 was accepted in the registration test.
		refused(equipment, 5, "9", R.string.text_input_error_range);

		// Every field is compared with the snapshot taken before, which shows that no refused
		// entry was stored.
		TerminalConfiguration after = dao.getTerminalConfigurationDao().read(1);
		assertEquals(before.getMeIpAddress(), after.getMeIpAddress());
		assertEquals(before.getTcpPort(), after.getTcpPort());
		assertEquals(before.getTen(), after.getTen());
		assertEquals(before.getUserId(), after.getUserId());
		assertEquals(before.getRetryInterval(), after.getRetryInterval());
	}
}
