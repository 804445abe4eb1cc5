package jp.co.renviza.kt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.AttributedString;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.ui.app.AndroidKtActivityImpl;
import jp.co.renviza.kt.util.Utils;

/**
 * The README's start command: runs the program under Robolectric, its host, against the PBX and
 * system-data stand-ins on this machine, prints what the terminal shows and writes a screenshot of
 * the main screen to target/kt-main-screen.png. Not part of the test suite (run it by name).
 */
@RunWith(RobolectricTestRunner.class)
public class KtStart {

	@Test
	public void start() throws Exception {
		try (TestTerminal terminal = new TestTerminal()) {
			System.out.println("PBX stand-in on 127.0.0.1:" + terminal.pbx.getPort()
					+ ", system-data stand-in on http://" + terminal.webHost + "/systemdata");
			terminal.create();
			AndroidKtActivityImpl screen = terminal.launch(AndroidKtActivityImpl.class,
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
			terminal.setWifi(true);
			terminal.service.start();
			terminal.service.getKt().addStateListener(new TestTerminal.Recorder() {
				@Override
				public void onLcdChange(List<AttributedString> lines) {
					for (AttributedString line : lines) {
						System.out.println("LCD | " + Utils.eraseAttribute(line));
					}
				}

				@Override
				public void onStateChange(KtStatus status) {
					System.out.println("state: " + status);
				}

				@Override
				public void onActivated() {
					System.out.println("activated");
				}
			});
			terminal.start();
			terminal.pbx.sendLcdText(0, 0, "KT 200");
			TestTerminal.await("the LCD", () -> TestTerminal.lcdLine(screen, 0).startsWith("KT 200"));

			View decor = screen.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File(System.getProperty("basedir", "."), "target/kt-main-screen.png");
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png);
		}
	}
}
