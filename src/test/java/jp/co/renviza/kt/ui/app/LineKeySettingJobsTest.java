/*
 * Drives the line-key layout editor under Robolectric and checks what it stores and what a newly
 * launched main screen then shows. setUp starts the terminal, opens user setting 2 through
 * SystemMenuDriver and builds the editor, so each test begins with the editor resumed on its first
 * face. Edits go through the views: a long click picks a key up, a reflective drop places it, a
 * click selects it and the name field renames it. Each test pauses the editor before reading the
 * DAOs or launching the main screen, so the checked values are those present after the pause.
 */
package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import android.app.Activity;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.database.DaoFactory;

/** The line-key layout editor, from the user settings list to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LineKeySettingJobsTest {

	/**
	 * View ids of keys 1 to 3 on a face; key() indexes this array with position minus one.
	 */
	private static final int[] KEYS = { R.id.line_key_setting_line_key01_LineKeyView,
			R.id.line_key_setting_line_key02_LineKeyView, R.id.line_key_setting_line_key03_LineKeyView };

	@Rule
	public final TestTerminal terminal = new TestTerminal();
	private DaoFactory dao;
	private ActivityController<LineKeySettingActivity> editor;

	@Before
	public void setUp() throws Exception {
		// The DAO factory comes from the started terminal's database, so stored() reads the
		// records the editor writes.
		dao = terminal.start().getDatabase().getDaoFactory();
		new SystemMenuDriver(terminal).userSetting(2);
		// setup() runs create, start and resume; idle then lets queued main-looper work finish
		// before a test touches the views.
		editor = Robolectric.buildActivity(LineKeySettingActivity.class,
				SystemMenuDriver.intent(LineKeySettingActivity.class)).setup();
		TestTerminal.idle();
	}

	/** The key view at position (1-3) of the first face. */
	private View key(int position) {
		ViewFlipper faces = (ViewFlipper) editor.get().findViewById(R.id.line_key_setting_line_keys_ViewFlipper);
		// Only child 0 of the flipper is searched, so positions 1 to 3 of the first face are all
		// this helper reaches.
		return faces.getChildAt(0).findViewById(KEYS[position - 1]);
	}

	private static String text(View key) {
		return ((TextView) key.findViewById(R.id.line_key_text)).getText().toString();
	}

	/** Drops what is being dragged onto the middle of the key's label, as the platform does. */
	private static void drop(View key) throws Exception {
		View target = key.findViewById(R.id.line_key_text);
		// The DragEvent is built by reflection: the first public obtain overload found with more
		// than three parameters is invoked, and only one event is dispatched.
		for (Method obtain : DragEvent.class.getMethods()) {
			if (obtain.getName().equals("obtain") && obtain.getParameterCount() > 3) {
				Class<?>[] types = obtain.getParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					// Each argument starts at the zero value of its type, with null for objects,
					// so only the action and coordinates need setting afterwards.
					args[i] = types[i] == int.class ? (Object) 0 : types[i] == float.class ? (Object) 0f
							: types[i] == boolean.class ? (Object) false : null;
				}
				args[0] = DragEvent.ACTION_DROP;
				// The drop point is the centre of the label, e.g. a 100 by 40 label gets (50.0,
				// 20.0).
				args[1] = target.getWidth() / 2f;
				args[2] = target.getHeight() / 2f;
				target.dispatchDragEvent((DragEvent) obtain.invoke(null, args));
				TestTerminal.idle();
				return;
			}
		}
	}

	/** The key view at position (1-8) of the first face of a newly shown main screen. */
	private View mainKey(int position) {
		Activity main = terminal.launch(AndroidKtActivityImpl.class, new Intent(Intent.ACTION_MAIN));
		ViewFlipper faces = (ViewFlipper) main.findViewById(R.id.kt_center_view_flipper);
		return faces.getChildAt(0).findViewById(new int[] { R.id.line_key_001, R.id.line_key_002,
				R.id.line_key_003 }[position - 1]);
	}

	private LineKeyDisplayInformation stored(int no) {
		return dao.getLineKeyDisplayInformationDao().read(no);
	}

	@Test
	public void swappedAndRenamedKeysAreStoredAndShownOnTheMainScreen() throws Exception {
		// The long click on key 1 starts the drag that the drop on key 2 ends; position 1 then
		// shows Line2, so the two keys have traded places.
		key(1).performLongClick();
		drop(key(2));
		assertEquals("Line2", text(key(1)));
		// Clicking key 3 selects it, so the text set next renames line key 3.
		key(3).performClick();
		((EditText) editor.get().findViewById(R.id.line_key_setting_name_EditText)).setText("Front");
		editor.pause();

		// Records are read by line key number: key 1 is now stored at position 2 and key 2 at
		// position 1.
		assertEquals(2, stored(1).getPosition());
		assertEquals(1, stored(2).getPosition());
		assertEquals("Front", stored(3).getName());
		assertEquals("Line2", text(mainKey(1)));
		assertEquals("Front", text(mainKey(3)));
	}

	@Test
	public void theMenuSortsByLineKeyOrderAndInitialisesTheLocations() throws Exception {
		key(1).performLongClick();
		drop(key(2));
		// The sort item sets the group's sort flag; the main screen then shows line key order and
		// ignores the stored swap.
		editor.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_locations));
		editor.pause();
		assertTrue(dao.getLineKeyGroupInformationDao().read(1).isSort());
		assertEquals("Line1", text(mainKey(1))); // sorted: the stored swap is not shown

		// The paused editor is resumed and idled before its menu is used again.
		editor.resume();
		TestTerminal.idle();
		editor.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_init_locations));
		// Initialising the locations is polled rather than checked at once, until key 1 shows
		// Line1 again.
		TestTerminal.await("the locations initialised", new Callable<Boolean>() {
			public Boolean call() {
				return text(key(1)).equals("Line1");
			}
		});
		editor.pause();
		assertEquals(1, stored(1).getPosition());
	}
}
