/*
 * Drives the user-settings screen to store a Wi-Fi warning level, then changes the signal and the
 * call state to check that the service's alarm track plays and stops. signal sets the shadowed
 * signal percentage and broadcasts an RSSI change, call sends an ECS from the PBX and waits for
 * the matching kt status, and awaitAlarm reads the service's private wifiAlarm field by reflection
 * and polls its play state. The steps must run in this order, since each expected alarm state
 * depends on the level stored through the dialog.
 */
package jp.co.renviza.kt.core.app;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.SeekBar;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.ui.app.UserIndividualSetting;

/** The warning level set on the user-settings screen decides when a call sounds the Wi-Fi alarm. */
@RunWith(RobolectricTestRunner.class)
public class WifiAlarmTest {

	/** ecs2 of the captured call on the extension key. */
	private static final int CAPTURED_EXTENSION = 0x40;

	@Rule
	public final TestTerminal terminal = new TestTerminal();

	/**
	 * Restoring full strength keeps a weak level left by this test from sounding the alarm in the
	 * next one.
	 */
	@After
	public void tearDown() {
		// Robolectric keeps this static between tests.
		ShadowWifiManager.setSignalLevelInPercent(1f);
	}

	@Test
	public void aSignalBelowTheStoredLevelSoundsTheAlarmUntilItRecoversOrTheCallEnds() throws Exception {
		terminal.start();
		UserIndividualSetting setting = terminal.launch(UserIndividualSetting.class, new Intent());
		// Item 5 of the settings list opens the dialog holding the seek bar; idle lets the dialog
		// show before it is fetched as the latest one.
		shadowOf((ListView) setting.findViewById(R.id.terminal_setting_list)).performItemClick(5);
		TestTerminal.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) shadowOf(dialog).getView()).setProgress(4);
		// Confirming stores the progress set just above; without this click the default threshold
		// stays, and level 13 would not be below it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Level 13 of 0-23: above the default threshold (2 + 10), below the one stored (4 + 10).
		signal(13.5f / 23);
		// ECS 11 on the captured extension takes the kt to CONNECTED, and playback is awaited only
		// after that, with the weak signal already in place.
		call(11, KtStatus.CONNECTED);
		awaitAlarm(true);

		// Full strength is above the stored level, so the alarm must stop while the call is still
		// connected.
		signal(1f);
		awaitAlarm(false);

		// Dropping back below the level starts the alarm again within the same call; ECS 0 then
		// ends the call, and playback must stop even though the signal stays weak.
		signal(13.5f / 23);
		awaitAlarm(true);
		call(0, KtStatus.IDEL);
		awaitAlarm(false);
	}

	/**
	 * Sets the shadowed Wi-Fi level as a fraction from 0 to 1, broadcasts RSSI_CHANGED_ACTION so
	 * the app reads it again, and idles so the receiver has run on return; with 23 as the top
	 * level, 13.5/23 falls inside level 13.
	 */
	private void signal(float percent) {
		ShadowWifiManager.setSignalLevelInPercent(percent);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		TestTerminal.idle();
	}

	/**
	 * Sends ECS (ecs1, CAPTURED_EXTENSION) and polls through TestTerminal.await until the kt
	 * reports the given status; the status name labels the wait.
	 */
	private void call(int ecs1, final KtStatus status) throws Exception {
		terminal.pbx.sendEcs(ecs1, CAPTURED_EXTENSION);
		TestTerminal.await(status.toString(), new Callable<Boolean>() {
			public Boolean call() {
				return terminal.service.getKt().getStatus() == status;
			}
		});
	}

	/**
	 * The field is read on every poll, not once, because the track may be created or replaced
	 * after the wait starts; a null field counts as not playing.
	 */
	private void awaitAlarm(final boolean playing) throws Exception {
		final Field field = AndroidKtService.class.getDeclaredField("wifiAlarm");
		field.setAccessible(true);
		TestTerminal.await("alarm playing " + playing, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				AudioTrack alarm = (AudioTrack) field.get(terminal.service);
				return playing == (alarm != null && alarm.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
			}
		});
	}
}
