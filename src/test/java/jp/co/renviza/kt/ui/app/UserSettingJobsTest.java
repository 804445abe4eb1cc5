/*
 * Drives the user settings screens through Robolectric and checks their effects. A colour choice
 * and a picked wallpaper must show up on a freshly launched main screen. Rows 0-6 of the settings
 * list must refuse with a toast, while row 7 opens import/export. The version screen must show the
 * version read from the terminal configuration DAO. Each test launches activities through the
 * terminal rule, acts with ScreenActions taps and dialog OKs, then inspects views, toasts or
 * started intents.
 */
package jp.co.renviza.kt.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;

/** User settings / text colour, wallpaper, version screen, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingJobsTest {

	/**
	 * The rule owns the terminal under test; every test here calls start() or create() on it
	 * before launching any screen.
	 */
	@Rule
	public final TestTerminal terminal = new TestTerminal();

	@Test
	public void blackTextChosenInUserSettingsColoursTheMainScreen() throws Exception {
		terminal.start();
		UserIndividualSetting setting = terminal.launch(UserIndividualSetting.class, new Intent());
		// Tapping row 0 shows an alert dialog, and item 1 of it is the choice the final assertion
		// expects to turn the LCD text black.
		ScreenActions.tap(setting, R.id.terminal_setting_list, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Called before the main screen is launched, so the dialog choice has settled before the
		// screen reads it back.
		TestTerminal.idle();

		AndroidKtActivityImpl screen = terminal.launch(AndroidKtActivityImpl.class, new Intent());
		// Only the first child of the lcd layout is checked, standing for one LCD line.
		TextView line = (TextView) ((android.view.ViewGroup) screen.findViewById(R.id.lcd)).getChildAt(0);
		assertEquals(Color.BLACK, line.getCurrentTextColor());
	}

	@Test
	public void rowsOtherThanImportExportRefuseToOpenWhileNotActivated() throws Exception {
		terminal.create();
		UserIndividualSetting setting = terminal.launch(UserIndividualSetting.class, new Intent());
		String refusal = setting.getString(R.string.toast_message_unable_to_change_setting_on_deactivated);
		// Each of rows 0 to 6 gets a fresh toast record, so an earlier row's toast cannot satisfy
		// the check, and each must start no activity.
		for (int row = 0; row <= 6; row++) {
			ShadowToast.reset();
			ScreenActions.tap(setting, R.id.terminal_setting_list, row);
			assertEquals("row " + row, refusal, ShadowToast.getTextOfLatestToast());
			assertNull("row " + row, shadowOf(setting).getNextStartedActivity());
		}
		// None of the refused rows may have opened a dialog either.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Row 7 is the one row still allowed here, and it starts ConfigImportExportActivity.
		ScreenActions.tap(setting, R.id.terminal_setting_list, 7);
		assertEquals(ConfigImportExportActivity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPickedImageIsCopiedAndDrawnBehindTheMainScreenUntilNoWallpaperIsChosen() throws Exception {
		terminal.start();
		WallpaperSettingActivity wallpaper = terminal.launch(WallpaperSettingActivity.class, new Intent());
		ScreenActions.tap(wallpaper, R.id.terminal_setting_list, 1);
		Intent pick = shadowOf(wallpaper).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		// An 8x8 PNG filled with red is written to the cache directory, so the drawn wallpaper can
		// be checked by a single pixel.
		File image = new File(wallpaper.getCacheDir(), "picked.png");
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (OutputStream out = new FileOutputStream(image)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Registers Gallery under authority gallery, so the content URI in the result resolves to
		// a cursor whose DATA column is the PNG's path.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Gallery.path = image.getAbsolutePath();
		shadowOf(wallpaper).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/images/1")));
		// Confirming the dialog shown after the pick is what applies the wallpaper.
		ScreenActions.ok(ShadowAlertDialog.getLatestAlertDialog());
		// The picked file is deleted before the main screen is launched, so the red pixel below
		// can only come from a copy the app made.
		assertTrue(image.delete());

		AndroidKtActivityImpl screen = terminal.launch(AndroidKtActivityImpl.class, new Intent());
		BitmapDrawable background = (BitmapDrawable) screen.findViewById(R.id.root_layout).getBackground();
		assertEquals(Color.RED, background.getBitmap().getPixel(0, 0));

		// Row 0 with OK is the no-wallpaper choice; a new main screen must then have no background
		// at all.
		ScreenActions.tap(wallpaper, R.id.terminal_setting_list, 0);
		ScreenActions.ok(ShadowAlertDialog.getLatestAlertDialog());
		screen = terminal.launch(AndroidKtActivityImpl.class, new Intent());
		assertNull(screen.findViewById(R.id.root_layout).getBackground());
	}

	@Test
	public void versionScreenShowsTheStoredVersionAndOpensTheHomepage() throws Exception {
		terminal.create();
		VersionActivity version = terminal.launch(VersionActivity.class, new Intent());
		ListView list = (ListView) version.findViewById(R.id.version_information_listview);
		// Configuration row 1 must hold the version_name resource, and the same text must appear
		// as text2 of list row 0.
		String stored = terminal.service.getDatabase().getDaoFactory().getTerminalConfigurationDao().read(1).getVersion();
		assertEquals(version.getString(R.string.version_name), stored);
		assertEquals(stored, ((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());

		// Row 2 opens the homepage URL with ACTION_VIEW and leaves the screen open, while row 0
		// finishes it with INTENT_RESPONSE_RESULT_HOME.
		ScreenActions.tap(version, R.id.version_information_listview, 2);
		Intent browser = shadowOf(version).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(version.getString(R.string.ntt_homepage_url)), browser.getData());
		assertFalse(version.isFinishing());

		ScreenActions.tap(version, R.id.version_information_listview, 0);
		assertEquals(VersionActivity.INTENT_RESPONSE_RESULT_HOME, shadowOf(version).getResultCode());
		assertTrue(version.isFinishing());
	}

	/** Stands in for the gallery app's provider: one image row holding the picked file's path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance; the test sets it after
		 * setupContentProvider and before delivering the pick result.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}
		/**
		 * Ignores the URI, projection, selection and order, and returns one row whose only column,
		 * MediaStore DATA, holds path.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}
		/**
		 * Every URI is reported as a PNG image; insert, delete and update change nothing.
		 */
		public String getType(Uri uri) {
			return "image/png";
		}
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
