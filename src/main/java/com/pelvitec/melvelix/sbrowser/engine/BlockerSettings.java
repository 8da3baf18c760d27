package com.pelvitec.melvelix.sbrowser.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvitec.util.AppContextHolder;

/** The blocker's saved state: the current blocker file and whether the browser has read one yet. */
public class BlockerSettings {

	private static final String NEW_INSTALL = "new_install";
	private static final String BLOCKER_PATH = "blocker_path";

	private static SharedPreferences prefs() {
		return AppContextHolder.context.getSharedPreferences("blocker_settings", Context.MODE_PRIVATE);
	}

	public static boolean isNewInstall() {
		return prefs().getBoolean(NEW_INSTALL, true);
	}

	public static void setNewInstall(boolean newInstall) {
		prefs().edit().putBoolean(NEW_INSTALL, newInstall).apply();
	}

	/** The path of the current blocker file; null until the engine has written one. */
	public static String getBlockerPath() {
		return prefs().getString(BLOCKER_PATH, null);
	}

	public static void setBlockerPath(String path) {
		prefs().edit().putString(BLOCKER_PATH, path).apply();
	}
}
