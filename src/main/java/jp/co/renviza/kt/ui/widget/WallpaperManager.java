/*
 * Lazily created single instance, via a holder class, that locates the wallpaper file and guards
 * its updates with a blocking lock/unlock pair built on wait and notify.
 */
package jp.co.renviza.kt.ui.widget;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import jp.co.renviza.kt.util.Utils;

public class WallpaperManager {

	private final String WALLPAPER_FILE_NAME = "wallpaper";

	private boolean isLock = false;

	private WallpaperManager() {

	}

	private static class Holder {
		private static final WallpaperManager instance = new WallpaperManager();

	}

	public static WallpaperManager getWallpaperManager() {

		return Holder.instance;
	}

	public synchronized void lock() {
		// Exceptions from wait, interruption included, are swallowed, so the caller keeps waiting
		// until unlock clears the flag.
		while (isLock) {
			try {
				wait();

			} catch (Exception e) {

			}
		}
		isLock = true;
	}

	public synchronized void unlock() {
		isLock = false;
		notify();
	}

	public synchronized File getWallpaper(Context context) {

		File wallpaper = context.getFileStreamPath(WALLPAPER_FILE_NAME);
		return wallpaper;
	}

	public synchronized void update(File src, File dst) throws IOException {

		Utils.copyTransfer(src, dst);
	}

}
