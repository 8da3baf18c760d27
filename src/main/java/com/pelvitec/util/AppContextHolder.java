package com.pelvitec.util;

import android.content.Context;

/**
 * The application context for code that runs without one at hand (providers, handler threads).
 */
public class AppContextHolder {

	public static volatile Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}
}
