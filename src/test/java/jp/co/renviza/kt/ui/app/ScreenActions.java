package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.fakes.RoboMenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.ListView;

import jp.co.renviza.kt.TestTerminal;

/** What a user does on any screen: picks an options-menu item, taps a list row, presses a dialog's OK. */
final class ScreenActions {

	private ScreenActions() {
	}

	/** Picks an options-menu item that the screen offers now. */
	static void menu(Activity screen, int id) {
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		assertTrue("menu item offered", menu.findItem(id).isVisible());
		shadowOf(screen).clickMenuItem(id);
		TestTerminal.idle();
	}

	/** Taps a list row as the list does: a disabled row never reaches the listener. */
	static boolean tap(Activity screen, int listId, int row) {
		ListView list = (ListView) screen.findViewById(listId);
		if (!list.getAdapter().isEnabled(row)) {
			return false;
		}
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
		TestTerminal.idle();
		return true;
	}

	static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestTerminal.idle();
	}
}
