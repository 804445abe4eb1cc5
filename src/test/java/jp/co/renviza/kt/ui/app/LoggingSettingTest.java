package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.util.logging.ExternalStorageFileHandler;
import jp.co.renviza.kt.util.logging.LoggerManager;

/** Standard / detail / debug on SettingLoggingActivity set the level the log handlers apply. */
@RunWith(RobolectricTestRunner.class)
public class LoggingSettingTest {

	private static final int STANDARD = 0;
	private static final int DETAIL = 1;
	private static final int DEBUG = 2;

	@Rule
	public final TestTerminal terminal = new TestTerminal();
	private ExternalStorageFileHandler file;

	@After
	public void tearDown() {
		if (file != null) {
			Logger.getLogger("").removeHandler(file);
			file.close();
		}
		LoggerManager.resetLevel();
	}

	@Test
	public void eachChoiceSetsTheHandlersAndTheLogFileFollows() throws Exception {
		terminal.create();
		// logging.properties registers the file handler on the root logger; here the test adds it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		file = new ExternalStorageFileHandler();
		Logger.getLogger("").addHandler(file);
		File log = new File(Environment.getExternalStorageDirectory(), "android-alphakt/kt0.log");
		Logger logger = LoggerManager.getLogger("kt.ui.app");

		SettingLoggingActivity screen = terminal.launch(SettingLoggingActivity.class, new Intent());
		choose(screen, DEBUG, Level.FINEST);
		logger.fine("fine at debug");
		choose(screen, STANDARD, Level.WARNING);
		logger.info("info at standard");
		choose(screen, DETAIL, Level.INFO);
		logger.info("info at detail");
		logger.fine("fine at detail");
		file.flush();

		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("fine at debug"));
		assertFalse(text.contains("info at standard"));
		assertTrue(text.contains("info at detail"));
		assertFalse(text.contains("fine at detail"));

		screen = terminal.launch(SettingLoggingActivity.class, new Intent());
		assertEquals(DETAIL, ((ListView) screen.findViewById(R.id.logging_setting_listview)).getCheckedItemPosition());
	}

	private static void choose(SettingLoggingActivity screen, int row, Level level) {
		shadowOf((ListView) screen.findViewById(R.id.logging_setting_listview)).performItemClick(row);
		for (Handler handler : Logger.getLogger("").getHandlers()) {
			assertEquals(handler.toString(), level, handler.getLevel());
		}
	}
}
