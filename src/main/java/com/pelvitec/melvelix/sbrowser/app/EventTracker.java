package com.pelvitec.melvelix.sbrowser.app;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Sends the app's named events to analytics through MelveLixApplication's tracker, from the
 * first activate on.
 */
public class EventTracker {

	private static volatile MelveLixApplication application;

	public static void activate(Context context) {
		application = (MelveLixApplication) context.getApplicationContext();
	}

	/** Events keep going out while no screen is in front, so there is nothing to stop. */
	public static void deactivate(Context context) {
	}

	public static void logEvent(String event) {
		logEvent(event, null, null);
	}

	public static void logEvent(String event, String action, String label) {
		if (application != null) {
			application.getTracker().send(new HitBuilders.EventBuilder()
					.setCategory(event).setAction(action).setLabel(label).build());
		}
	}
}
