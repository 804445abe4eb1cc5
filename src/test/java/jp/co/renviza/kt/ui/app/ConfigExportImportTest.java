/*
 * Robolectric tests for exporting and importing the settings file, reached from row 7 of
 * UserIndividualSetting. Export names the file through a text dialog and writes <name>.ktconf into
 * the public Downloads directory. The test decrypts that file with AES, loads it as Properties and
 * checks keys taken from several tables. Import lists the .ktconf files found there and, after
 * confirmation, restores every value or none. setUp starts the terminal first, so the stored
 * configuration already holds the PBX port and web host that the assertions compare against.
 */
package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.bean.DisplayInformation;
import jp.co.renviza.kt.bean.OneTouchDial;
import jp.co.renviza.kt.bean.SecurityConfiguration;
import jp.co.renviza.kt.bean.TerminalConfiguration;
import jp.co.renviza.kt.common.NxConfigFileConvertor;
import jp.co.renviza.kt.database.DaoFactory;

/** Export and import of the settings file, from the user individual settings list. */
@RunWith(RobolectricTestRunner.class)
public class ConfigExportImportTest {

	@Rule
	public final TestTerminal terminal = new TestTerminal();
	private DaoFactory dao;
	private File downloads;

	@Before
	public void setUp() throws Exception {
		terminal.start();
		dao = terminal.service.getDatabase().getDaoFactory();
		// The same Downloads directory is deleted, written and listed by the tests below.
		downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	@Test
	public void exportWritesTheSettingsEncryptedIntoDownloadsMadeOnRequest() throws Exception {
		// Character colour 1 is stored so that the export must carry text_color 1.
		setDisplayColor(1);
		OneTouchDial dial = new OneTouchDial();
		dial.setRegistryNo(1);
		dial.setEvent("DIAL:123");
		dao.getOneTouchDialDao().update(Arrays.asList(dial));
		CallHistory call = new CallHistory();
		call.setHistoryId(CallHistory.Id.valueOf(CallHistory.Type.INCOMING, 0));
		call.setDial("0312345678");
		dao.getCallHistoryDao().create(call);
		// File.delete removes only an empty directory; the assertion confirms it is gone, so the
		// export itself must recreate it.
		downloads.delete();
		assertFalse(downloads.exists());

		ConfigImportExportActivity screen = openImportExport();
		clickRow(screen, R.id.kt_conf_import_export_listview, 1);
		// Row 1 is export. With Downloads missing, a confirmation dialog comes first, and its OK
		// creates the directory before the name dialog is filled.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(downloads.isDirectory());
		enterFileName("mine");

		byte[] data = Files.readAllBytes(new File(downloads, "mine.ktconf").toPath());
		// doFinal would throw if the file were not encrypted with this cipher and key. The
		// decrypted bytes must parse as Properties text.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
		Properties file = new Properties();
		file.load(new ByteArrayInputStream(cipher.doFinal(data)));
		assertEquals("127.0.0.1", file.getProperty("system_ip_address"));
		assertEquals(String.valueOf(terminal.pbx.getPort()), file.getProperty("tcp_port"));
		assertEquals("24", file.getProperty("lk_no23"));
		assertEquals("DIAL:123", file.getProperty("onetouch_event0_0"));
		assertEquals(terminal.webHost, file.getProperty("web_addr_book_ap_lan"));
		assertEquals("1", file.getProperty("text_color"));
		assertEquals("true", file.getProperty("secure_lock_call_history"));
		assertEquals("0312345678", file.getProperty("incoming_history_notice_dial0"));
		// Only an incoming history was created, so the outgoing count is 0 while incoming entry 0
		// carries the dial.
		assertEquals("0", file.getProperty("outgoing_history_num"));
		// A successful export starts the main screen and finishes this one.
		assertEquals(AndroidKtActivityImpl.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void exportRefusesFileNamesWithListedCharacters() throws Exception {
		ConfigImportExportActivity screen = openImportExport();
		clickRow(screen, R.id.kt_conf_import_export_listview, 1);
		// Each name contains one refused character. The name dialog must stay open, and Downloads
		// must stay empty.
		for (String name : new String[] {"a/b", "a:b", "a(b)", "a?b"}) {
			assertTrue(enterFileName(name).isShowing());
		}
		assertEquals(0, downloads.list().length);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void importRestoresTheSettingsOfAnExportedFile() throws Exception {
		setDisplayColor(1);
		export("saved");
		// A non-.ktconf file is placed beside the export, so the one-entry list below shows that
		// only .ktconf files are offered.
		assertTrue(new File(downloads, "other.txt").createNewFile());
		setDisplayColor(0);
		// These values change after the export, so the import has something to restore. 10 is the
		// exported retry interval and the PBX port is the exported TCP port.
		TerminalConfiguration conf = dao.getTerminalConfigurationDao().read(1);
		conf.setTcpPort(1234);
		conf.setRetryInterval(300);
		dao.getTerminalConfigurationDao().update(conf);
		SecurityConfiguration security = dao.getSecurityConfigurationDao().read(1);
		security.setSecureLockCallHistory(false);
		dao.getSecurityConfigurationDao().update(security);

		ConfigImportActivity screen = openImport();
		assertEquals(1, importList(screen).getCount());
		assertEquals("saved.ktconf", importList(screen).getItemAtPosition(0));
		importFirstFile(screen);

		conf = dao.getTerminalConfigurationDao().read(1);
		assertEquals(terminal.pbx.getPort(), conf.getTcpPort());
		assertEquals(10, conf.getRetryInterval());
		assertEquals(1, dao.getDisplayInformationDao().read(1).getCharacterColor());
		assertEquals(terminal.webHost, dao.getWebAddressInformationDao().read(1).getIpAddressForLan());
		assertTrue(dao.getSecurityConfigurationDao().read(1).isSecureLockCallHistory());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void importOfAFileWithOneInvalidValueChangesNothing() throws Exception {
		export("good");
		File good = new File(downloads, "good.ktconf");
		// The good export is rewritten as bad.ktconf with a valid TCP port but text_color 9.
		// Deleting the good file makes bad.ktconf the first and only entry. The unchanged port
		// afterwards shows that nothing was applied.
		Properties properties = NxConfigFileConvertor.convertToProperties(good);
		properties.setProperty("tcp_port", "1234");
		properties.setProperty("text_color", "9");
		NxConfigFileConvertor.storeProperties(properties, new File(downloads, "bad.ktconf"));
		assertTrue(good.delete());

		ConfigImportActivity screen = openImport();
		importFirstFile(screen);

		assertEquals(terminal.pbx.getPort(), dao.getTerminalConfigurationDao().read(1).getTcpPort());
		// A failed import shows the failure toast and keeps the screen open.
		assertEquals(screen.getString(R.string.toast_message_fail_to_import), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	private void setDisplayColor(int color) {
		DisplayInformation display = dao.getDisplayInformationDao().read(1);
		display.setCharacterColor(color);
		dao.getDisplayInformationDao().update(display);
	}

	/** UserIndividualSetting row 7, as the user opens it. */
	private ConfigImportExportActivity openImportExport() {
		UserIndividualSetting settings = terminal.launch(UserIndividualSetting.class, new Intent());
		return terminal.launch(ConfigImportExportActivity.class, clickRow(settings, R.id.terminal_setting_list, 7));
	}

	private ConfigImportActivity openImport() {
		ConfigImportExportActivity screen = openImportExport();
		// Row 0 of the import/export list opens the import screen.
		return terminal.launch(ConfigImportActivity.class, clickRow(screen, R.id.kt_conf_import_export_listview, 0));
	}

	private void export(String name) {
		// No directory confirmation is pressed here. The first test shows that this dialog appears
		// when Downloads is missing.
		clickRow(openImportExport(), R.id.kt_conf_import_export_listview, 1);
		enterFileName(name);
	}

	private static ListView importList(Activity screen) {
		return (ListView) screen.findViewById(R.id.kt_conf_import_listview);
	}

	private static void importFirstFile(ConfigImportActivity screen) {
		clickRow(screen, R.id.kt_conf_import_listview, 0);
		// The confirmation's OK starts the import, and idling lets it finish before the tables are
		// read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestTerminal.idle();
	}

	/** Types the name into the open file-name dialog and presses OK. */
	private static AlertDialog enterFileName(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.db_text_input_dialog)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestTerminal.idle();
		return dialog;
	}

	private static Intent clickRow(Activity screen, int listId, int row) {
		ListView list = (ListView) screen.findViewById(listId);
		// Performs the click, idles so any started activity is recorded, and returns that intent,
		// or null if the row started none.
		shadowOf(list).performItemClick(row);
		TestTerminal.idle();
		return shadowOf(screen).getNextStartedActivity();
	}
}
