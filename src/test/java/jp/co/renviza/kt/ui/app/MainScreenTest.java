package jp.co.renviza.kt.ui.app;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import jp.co.renviza.kt.TestTerminal;

/** The launcher screen as the program starts it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Rule
	public final TestTerminal terminal = new TestTerminal();

	@Test
	public void theLaunchedScreenShowsTheTextThePbxSends() throws Exception {
		terminal.create();
		final AndroidKtActivityImpl screen = terminal.launch(AndroidKtActivityImpl.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		terminal.start();

		terminal.pbx.sendLcdText(0, 0, "HELLO KT");
		// await keeps checking the condition until it holds; otherwise it fails with an
		// AssertionError that names "the LCD text".
		TestTerminal.await("the LCD text", new Callable<Boolean>() {
			public Boolean call() {
				return TestTerminal.lcdLine(screen, 0).startsWith("HELLO KT");
			}
		});
	}
}
