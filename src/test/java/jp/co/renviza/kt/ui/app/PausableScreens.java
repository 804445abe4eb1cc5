package jp.co.renviza.kt.ui.app;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;

import jp.co.renviza.kt.TestTerminal;

/**
 * Screens launched like TestTerminal.launch, kept so that they can be paused (listener removed,
 * service unbound) before the service is destroyed: the history screen reads the database when the
 * dying kt reports its deactivation.
 */
final class PausableScreens {

	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	<T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		TestTerminal.idle();
		return screen.get();
	}

	void pause() {
		for (ActivityController<?> screen : screens) {
			screen.pause();
		}
	}
}
