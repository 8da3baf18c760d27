package com.pelvitec.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * Service that runs one job at a time: at once on FORCE_RUN, on its timer action once the interval
 * has passed since the last run (or a run was left unfinished). The job ends by sending FINISHED to
 * the service, which records the time and sets the timer for computeNextCheckTime.
 */
public abstract class PeriodicJobService extends Service {

	public static final String ACTION_FORCE_RUN = "com.pelvitec.asimov.job.FORCE_RUN";
	public static final String ACTION_FINISHED = "com.pelvitec.asimov.job.FINISHED";

	private final String name;
	private boolean running;

	protected PeriodicJobService(String name) {
		this.name = name;
	}

	protected abstract void performJob();

	protected abstract String getTimerAction();

	protected abstract String getLastCheckKey();

	protected abstract String getPendingKey();

	protected abstract long getIntervalMillis();

	protected long computeNextCheckTime(long now) {
		return now + getIntervalMillis();
	}

	protected boolean acceptIntent(Intent intent) {
		String action = intent.getAction();
		return ACTION_FORCE_RUN.equals(action) || ACTION_FINISHED.equals(action)
				|| getTimerAction().equals(action);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || !acceptIntent(intent)) {
			return START_NOT_STICKY;
		}
		SharedPreferences prefs = getSharedPreferences(name, MODE_PRIVATE);
		long now = System.currentTimeMillis();
		String action = intent.getAction();
		if (ACTION_FINISHED.equals(action)) {
			running = false;
			prefs.edit().putLong(getLastCheckKey(), now).putBoolean(getPendingKey(), false).apply();
			setTimer(computeNextCheckTime(now));
			stopSelf();
		} else if (!running && (ACTION_FORCE_RUN.equals(action) || prefs.getBoolean(getPendingKey(), false)
				|| now >= prefs.getLong(getLastCheckKey(), 0) + getIntervalMillis())) {
			running = true;
			prefs.edit().putBoolean(getPendingKey(), true).apply();
			performJob();
		}
		return START_NOT_STICKY;
	}

	private void setTimer(long at) {
		Intent timer = new Intent(getTimerAction()).setPackage(getPackageName());
		PendingIntent operation = PendingIntent.getBroadcast(this, 0, timer,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, at, operation);
	}
}
