/*
 * Sets up process-wide services when the app process starts: the context holder, log level,
 * Facebook SDK, event tracker, blocker path, a forced list sync, a scheduled EasyListManager and
 * the analytics instance. getTracker lazily builds one shared analytics tracker from that
 * instance.
 */
package com.pelvitec.melvelix.sbrowser.app;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelvitec.melvelix.fsb.R;
import com.pelvitec.asimov.easylist.EasyListPaths;
import com.pelvitec.asimov.easylist.EasyListSyncService;
import com.pelvitec.util.AppContextHolder;
import com.pelvitec.util.Logger;

public class MelveLixApplication extends Application {

	private static final Logger LOG = Logger.forClass(MelveLixApplication.class);

    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    /**
     * Synchronized so that concurrent first calls build only one tracker; it relies on analytics,
     * which onCreate assigns.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = analytics.newTracker(R.xml.global_tracker);
        }

        return tracker;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Runs first because later steps, and ContentBlockerContentProvider.openFile, depend on
		// the held context.
		AppContextHolder.init(this);
		
		Logger.setLevel(1);
		FacebookSdk.sdkInitialize(getApplicationContext());
		EventTracker.activate(this);
		
		EasyListPaths.getDefaultBlockerPath();
		
		EasyListSyncService.startForceRun(this);
				
        EasyListManager.init(this.getApplicationContext()).schedule(100L);
        analytics = GoogleAnalytics.getInstance(this);
	}

}
