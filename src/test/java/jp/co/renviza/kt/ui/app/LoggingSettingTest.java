/*
 * Checks that each row of the logging settings screen puts one level on every handler of the root
 * logger, and that the file handler's output follows that level. Each test adds its own
 * ExternalStorageFileHandler to the root logger; tearDown removes and closes it and resets
 * LoggerManager's level, so neither carries into later tests. The second test reloads the logging
 * configuration without the pattern property to build its handler, then reloads the normal
 * configuration.
 */
package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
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

	/**
	 * Row positions in the logging settings list, in the order choose() clicks them.
	 */
	private static final int STANDARD = 0;
	private static final int DETAIL = 1;
	private static final int DEBUG = 2;

	@Rule
	public final TestTerminal terminal = new TestTerminal();
	private ExternalStorageFileHandler file;

	@After
	public void tearDown() {
		// file is null if a test ended before building its handler; only then is nothing removed.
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
		// Each choice is followed by messages the new level must pass or drop: FINE passes at
		// FINEST, INFO is dropped at WARNING, and at INFO the INFO message passes while FINE is
		// dropped.
		choose(screen, DEBUG, Level.FINEST);
		logger.fine("fine at debug");
		choose(screen, STANDARD, Level.WARNING);
		logger.info("info at standard");
		choose(screen, DETAIL, Level.INFO);
		logger.info("info at detail");
		logger.fine("fine at detail");
		// Flushing before the file is read makes the buffered records appear in it.
		file.flush();

		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("fine at debug"));
		assertFalse(text.contains("info at standard"));
		assertTrue(text.contains("info at detail"));
		assertFalse(text.contains("fine at detail"));

		// A new screen shows the stored choice, so the last pick, DETAIL, must be checked again.
		screen = terminal.launch(SettingLoggingActivity.class, new Intent());
		assertEquals(DETAIL, ((ListView) screen.findViewById(R.id.logging_setting_listview)).getCheckedItemPosition());
	}

	@Test
	public void withoutAPatternTheLogStaysInExternalStorage() throws Exception {
		terminal.create();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String pattern = ExternalStorageFileHandler.class.getName() + ".pattern";
		// The mapper returns null only for the pattern key, which removes that property; every
		// other key takes its reloaded value.
		configure(key -> key.equals(pattern) ? (old, value) -> null : (old, value) -> value);
		try {
			file = new ExternalStorageFileHandler();
		} finally {
			// The reload sits in finally so the normal configuration returns even if the
			// constructor throws.
			configure(key -> (old, value) -> value);
		}
		Logger.getLogger("").addHandler(file);
		LoggerManager.getLogger("kt.ui.app").warning("by the default pattern");
		file.flush();

		// the default %h/java%u.log: the directory part is taken as it stands
		File log = new File(Environment.getExternalStorageDirectory(), "%h/java0.log");
		assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("by the default pattern"));
	}

	/** Reloads the test logging.properties through the given mapper. */
	private static void configure(Function<String, BiFunction<String, String, String>> mapper) throws Exception {
		// try-with-resources closes the stream once updateConfiguration has read it.
		try (InputStream in = LoggerManager.class.getResourceAsStream("logging.properties")) {
			LogManager.getLogManager().updateConfiguration(in, mapper);
		}
	}

	private static void choose(SettingLoggingActivity screen, int row, Level level) {
		shadowOf((ListView) screen.findViewById(R.id.logging_setting_listview)).performItemClick(row);
		// Every root handler must carry the level, and a failing assert names the handler through
		// its toString.
		for (Handler handler : Logger.getLogger("").getHandlers()) {
			assertEquals(handler.toString(), level, handler.getLevel());
		}
	}
}
