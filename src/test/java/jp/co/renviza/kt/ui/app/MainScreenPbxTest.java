/*
 * Sends LCD and lamp commands from PbxStub to a launched main screen and checks the LCD rows,
 * their reverse spans, and the line key and hold button lamps. setUp creates the terminal,
 * launches the main screen from a launcher intent, then starts the terminal. Before each direct
 * check, sync sends a terminal check and waits for its response, so the commands sent before it
 * have been handled. Blinking, the calendar and LED drawing change over time, so those are polled
 * with await.
 */
package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.command.alpha.FixedPictDisplay;
import jp.co.renviza.kt.common.BasicColor;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.BasicPattern;
import jp.co.renviza.kt.stub.PbxStub;
import jp.co.renviza.kt.ui.widget.Lcd;
import jp.co.renviza.kt.ui.widget.LineKeyView;

/** What the PBX shows on the launched main screen: its LCD and its lamps. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPbxTest {

	@Rule
	public final TestTerminal terminal = new TestTerminal();
	private PbxStub pbx;
	private AndroidKtActivityImpl screen;

	@Before
	public void setUp() throws Exception {
		pbx = terminal.pbx;
		terminal.create();
		screen = terminal.launch(AndroidKtActivityImpl.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		terminal.start();
	}

	@Test
	public void theLcdCommandsReachTheScreensLcd() throws Exception {
		// activation clears the "please wait" notice with no LCD command from the PBX
		sync();
		assertEquals("", TestTerminal.lcdLine(screen, 2).trim());
		pbx.sendLcdText(0, 0, "HELLO");
		pbx.sendLcdText(0, 10, "KT");
		// packed digits 1 2 3 0
		pbx.sendAlpha(PbxStub.ALPHA_LCD_CHARACTER_DISPLAY, (byte) 0x40, (byte) 3, (byte) 0, (byte) 0x12, (byte) 0x3A);
		sync();
		assertEquals("HELLO     KT", TestTerminal.lcdLine(screen, 0).trim());
		assertEquals("1230", TestTerminal.lcdLine(screen, 3).trim());

		// reverse 5 characters of line 0, then blink them
		pbx.sendAlpha(0x42, (byte) 0x0C, (byte) 0, (byte) 0, (byte) 0, (byte) 5);
		sync();
		// assertReversed with start equal to end asserts that there is no span at all.
		assertReversed(0, 0, 5);
		pbx.sendAlpha(0x42, (byte) 0x08, (byte) 0, (byte) 0, (byte) 0, (byte) 5);
		sync();
		assertReversed(0, 0, 0);
		pbx.sendAlpha(0x42, (byte) 0x04, (byte) 0, (byte) 0, (byte) 0, (byte) 5);
		// The blink is timed, so the test waits for the reversed phase before checking its extent.
		awaitReversed(true);
		assertReversed(0, 0, 5);
		// blinking turned off in the reversed phase ends plain
		pbx.sendAlpha(0x42, (byte) 0x00, (byte) 0, (byte) 0, (byte) 0, (byte) 5);
		sync();
		assertReversed(0, 0, 0);
		// two toggles, then the run stays plain, also when its line is written again
		pbx.sendAlpha(0x42, (byte) 0x06, (byte) 0, (byte) 0, (byte) 0, (byte) 5);
		awaitReversed(true);
		awaitReversed(false);
		Thread.sleep(600);
		pbx.sendLcdText(0, 0, "HELLO");
		sync();
		awaitReversed(false);

		// delete line 0
		pbx.sendLcdClear(0x01);
		sync();
		assertEquals("", TestTerminal.lcdLine(screen, 0).trim());

		// shift mode: text enters the last 4 columns of line 2 from the right
		pbx.sendAlpha(0x41, (byte) 0x01, (byte) 2, (byte) 19, (byte) 0, (byte) 4);
		// In shift mode, writing 1 and then 2 leaves 12 at the right end of the field.
		pbx.sendLcdText(2, 0, "1");
		pbx.sendLcdText(2, 0, "2");
		sync();
		assertEquals("12", TestTerminal.lcdLine(screen, 2).trim());

		// calendar on line 1, fixed picture 0x0C on line 3
		pbx.sendAlpha(0x45, (byte) 0x01, (byte) 1);
		pbx.sendFixedPict(3, 0x0C);
		sync();
		// The calendar fills its line on its own schedule, so the line is polled until it matches
		// the month, day, weekday and time layout.
		TestTerminal.await("the calendar line", new Callable<Boolean>() {
			public Boolean call() {
				return TestTerminal.lcdLine(screen, 1).matches("[ \\d]\\d月[ \\d]\\d日\\(.\\) ..[ \\d]\\d:\\d\\d\\s*");
			}
		});
		assertEquals(FixedPictDisplay.PictStrTable[0x0C], TestTerminal.lcdLine(screen, 3).trim());
		// the calendar turned off leaves its line at once
		pbx.sendAlpha(0x45, (byte) 0x00, (byte) 1);
		sync();
		assertEquals("", TestTerminal.lcdLine(screen, 1).trim());
	}

	@Test
	public void theLampsReachTheLineKeysAndTheHoldButton() throws Exception {
		pbx.sendLineLamp(1, 1, 1, 1);
		pbx.sendLineLamp(2, 1, 2, 2);
		pbx.sendFunctionLamp(3, 3, 0);
		pbx.sendLineLamp(1, 5, 6, 1);
		sync();
		LineKeyView first = (LineKeyView) screen.getLamp(BasicKeyType.LINE_KEY_01);
		assertEquals(BasicColor.GREEN, first.getColor());
		assertEquals(BasicPattern.ON, first.getPattern());
		LineKeyView second = (LineKeyView) screen.getLamp(BasicKeyType.LINE_KEY_02);
		assertEquals(BasicColor.RED, second.getColor());
		assertEquals(BasicPattern.FLASH, second.getPattern());
		assertEquals(BasicColor.ORANGE, screen.getKt().getKey(BasicKeyType.SPEAKER_KEY).getColor());
		assertEquals(BasicPattern.SLOW_FLASH, screen.getKt().getKey(BasicKeyType.SPEAKER_KEY).getPattern());

		// the LED timer draws them: the lit green key, the hold button of a call held here
		final ImageButton image = (ImageButton) first.findViewById(R.id.line_key);
		// The expected green is read from the lk_i_use drawable, not from a fixed value.
		final int green = colorOf(screen.getResources().getDrawable(R.drawable.lk_i_use));
		TestTerminal.await("the green line key", new Callable<Boolean>() {
			public Boolean call() {
				return colorOf(image.getDrawable()) == green;
			}
		});
		final View hold = screen.findViewById(R.id.hold_button);
		// The hold button is the view registered as the extension key's lamp.
		assertSame(hold, screen.getLamp(BasicKeyType.EXTENSION_KEY));
		awaitVisibility(hold, View.VISIBLE);
		// A later lamp command for the same lamp turns it off, and the hold button is hidden.
		pbx.sendLineLamp(0, 5, 0, 1);
		awaitVisibility(hold, View.INVISIBLE);
	}

	private static int colorOf(Drawable drawable) {
		// Any drawable that is not a GradientDrawable yields 0.
		return drawable instanceof GradientDrawable ? ((GradientDrawable) drawable).getColor().getDefaultColor() : 0;
	}

	private static void awaitVisibility(final View view, final int visibility) throws Exception {
		TestTerminal.await("visibility " + visibility, new Callable<Boolean>() {
			public Boolean call() {
				return view.getVisibility() == visibility;
			}
		});
	}

	private void assertReversed(int line, int start, int end) {
		Spanned text = (Spanned) row(line).getText();
		BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
		// There must be no span exactly when start equals end; otherwise every span must run from
		// start to end.
		assertEquals(start == end, spans.length == 0);
		for (BackgroundColorSpan span : spans) {
			assertEquals(start, text.getSpanStart(span));
			assertEquals(end, text.getSpanEnd(span));
		}
	}

	private void awaitReversed(final boolean reversed) throws Exception {
		TestTerminal.await(reversed ? "a reversed blink" : "a plain blink", new Callable<Boolean>() {
			public Boolean call() {
				Spanned text = (Spanned) row(0).getText();
				return (text.getSpans(0, text.length(), BackgroundColorSpan.class).length > 0) == reversed;
			}
		});
	}

	private EditText row(int line) {
		// LCD lines are the Lcd widget's children in order, each an EditText.
		return (EditText) ((Lcd) screen.findViewById(R.id.lcd)).getChildAt(line);
	}

	/** Waits until the terminal has handled everything the PBX sent before (it answers in order). */
	private void sync() throws Exception {
		// The count is taken before sending, so the awaited response belongs to this check.
		int from = pbx.getReceivedCount();
		pbx.sendTerminalCheck(0x5A, 0xA5);
		pbx.awaitAlpha(from, PbxStub.ALPHA_REQ_RESPONSE, TestTerminal.TIMEOUT);
		// A response means the earlier commands have been processed; idle then runs the UI work
		// they queued.
		TestTerminal.idle();
	}
}
