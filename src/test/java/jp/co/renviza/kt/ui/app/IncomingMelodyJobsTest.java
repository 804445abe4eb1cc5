/*
 * Tests of the 16 incoming-melody slots, from the user settings screens down to the MediaPlayer
 * that rings when the PBX sends ringer control. setUp writes one .mp3 and one .txt file into the
 * public Music folder, starts the terminal and opens the melody list through user setting 3.
 * choose and chooseFile walk from that list to the per-slot and file screens with
 * SystemMenuDriver.next, and SystemMenuDriver.ok confirms. Results are read back through
 * IncomingMelodyDao and, for playback, through the MediaPlayer shadow that ringer reaches by
 * reflection.
 */
package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.ListView;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.IncomingMelody;
import jp.co.renviza.kt.database.IncomingMelodyDao;
import jp.co.renviza.kt.stub.PbxStub;

/** The 16 incoming-melody slots, from the user settings list to the ringer the PBX orders. */
@RunWith(RobolectricTestRunner.class)
public class IncomingMelodyJobsTest {

	@Rule
	public final TestTerminal terminal = new TestTerminal();
	private SystemMenuDriver ui;
	private IncomingMelodyDao melodies;
	private IncomingMelodyActivity list;
	private File music;

	@Before
	public void setUp() throws Exception {
		music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		music.mkdirs();
		// The mp3's four ASCII bytes are compared with the stored copy later; the txt file is the
		// one expected to be refused.
		Files.write(new File(music, "ring.mp3").toPath(), "ring".getBytes(StandardCharsets.US_ASCII));
		Files.write(new File(music, "notes.txt").toPath(), "text".getBytes(StandardCharsets.US_ASCII));
		ui = new SystemMenuDriver(terminal);
		// start returns the service, whose DAO serves every read in these tests.
		melodies = terminal.start().getDatabase().getDaoFactory().getIncomingMelodyDao();
		ui.userSetting(3);
		list = ui.next(IncomingMelodyActivity.class);
	}

	/** Opens a slot (1-16) and taps one of its choices: 0 preset, 1 user file, 2 none. */
	private void choose(int slot, int choice) {
		// Slots are 1-based while list positions are 0-based, so slot 3 taps position 2.
		ScreenActions.tap(list, R.id.setting_incoming_melody_listview, slot - 1);
		ScreenActions.tap(ui.next(IncomingParticularMelodyActivity.class),
				R.id.setting_incoming_melody_particular_listview, choice);
	}

	/** Chooses a file of the Music folder for a slot and confirms. */
	private void chooseFile(int slot, String name) {
		choose(slot, 1);
		IncomingUserMelodyActivity files = ui.next(IncomingUserMelodyActivity.class);
		ListView view = (ListView) files.findViewById(R.id.setting_user_incoming_melody_listview);
		// Every row equal to name is tapped; when no row matches, nothing is tapped and the test
		// fails later.
		for (int i = 0; i < view.getCount(); i++) {
			if (view.getItemAtPosition(i).equals(name)) {
				ScreenActions.tap(files, R.id.setting_user_incoming_melody_listview, i);
			}
		}
	}

	/** The shadow of the one MediaPlayer the tone player rings melodies with. */
	private static ShadowMediaPlayer ringer() throws Exception {
		// The chain follows the static instance field of NxMedia$NxToneHolder, then
		// nxMelodyPlayer, then mediaPlayer; renaming any of these breaks this helper at run time,
		// not at compile time.
		Object player = ReflectionHelpers.getStaticField(Class.forName("jp.co.renviza.kt.media.nx.NxMedia$NxToneHolder"),
				"instance");
		Object music = ReflectionHelpers.getField(player, "nxMelodyPlayer");
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(music, "mediaPlayer"));
	}

	@Test
	public void theRingerPlaysTheUserFileOrNothingAsTheSlotHolds() throws Exception {
		chooseFile(3, "ring.mp3");
		SystemMenuDriver.ok();
		assertTrue(SystemMenuDriver.started(IncomingMelodyActivity.class));
		IncomingMelody user = melodies.read(3);
		// A chosen file makes the slot neither preset nor none, and its copy has the same bytes
		// under the name user_incoming_melody_3.mp3.
		assertFalse(user.isUsePreset() || user.isNone());
		assertArrayEquals("ring".getBytes(StandardCharsets.US_ASCII),
				Files.readAllBytes(new File(user.getMelodyFilePath()).toPath()));
		assertEquals("user_incoming_melody_3.mp3", new File(user.getMelodyFilePath()).getName());
		choose(2, 2);
		SystemMenuDriver.ok();
		assertTrue(melodies.read(2).isNone());

		// The tone player reads the slots when the kt starts: a PBX reset restarts it.
		terminal.pbx.sendReset();
		// Two registrations and an active kt mean the reset restart has finished, so the new slot
		// values are loaded.
		TestTerminal.await("the restarted terminal", () -> terminal.pbx.getRegistrationCount() == 2
				&& terminal.service.getKt().isActivate());
		terminal.pbx.sendTone(PbxStub.ALPHA_RINGER_CONTROL, 0x08, 0x02); // melody 3
		// The player is looked up only after the restart.
		final ShadowMediaPlayer ringer = ringer();
		// Playing means both STARTED and a data source equal to the stored copy's path.
		TestTerminal.await("the user melody", () -> ringer.getState() == ShadowMediaPlayer.State.STARTED
				&& DataSource.toDataSource(user.getMelodyFilePath()).equals(ringer.getDataSource()));

		terminal.pbx.sendTone(PbxStub.ALPHA_RINGER_CONTROL, 0x00, 0x00); // off
		terminal.pbx.sendTone(PbxStub.ALPHA_RINGER_CONTROL, 0x08, 0x01); // melody 2: none
		// Recorded after the ringer orders, so the awaited frame is the terminal check's answer.
		int from = terminal.pbx.getReceivedCount();
		terminal.pbx.sendTerminalCheck(1, 2); // answered once the ringer orders are handled
		terminal.awaitFrames(from, PbxStub.ALPHA_BUS_UP, 1);
		// Slot 2 holds none, so the player must not be in STARTED.
		assertNotEquals(ShadowMediaPlayer.State.STARTED, ringer.getState());
	}

	@Test
	public void presetReplacesTheUserFileAndDeletesItsCopy() throws Exception {
		chooseFile(3, "ring.mp3");
		SystemMenuDriver.ok();
		// The copy's path is kept before switching to preset, which clears the path to "" and
		// deletes that file.
		File copy = new File(melodies.read(3).getMelodyFilePath());
		choose(3, 0);
		SystemMenuDriver.ok();
		IncomingMelody preset = melodies.read(3);
		assertTrue(preset.isUsePreset());
		assertEquals("", preset.getMelodyFilePath());
		assertFalse(copy.exists());
	}

	@Test
	public void unsupportedFilesAndSlotNumbersAreRefused() throws Exception {
		// The text file is refused with the unsupported dialog, and slot 4 keeps its preset.
		chooseFile(4, "notes.txt");
		assertEquals(list.getString(R.string.dialog_message_unsupported_melody_file),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(melodies.read(4).isUsePreset());

		// Slot 17 lies outside 1-16, so no per-slot screen may be started.
		list.startParticularActivity(17); // no slot: nothing is started
		assertFalse(SystemMenuDriver.started(IncomingParticularMelodyActivity.class));
		// Started without a slot number, the screen closes in onCreate (never shown, never bound).
		assertTrue(Robolectric.buildActivity(IncomingParticularMelodyActivity.class,
				ActivityStarters.incomingParticularMelody(list)).create().get().isFinishing());
	}
}
