// Stand-in for Play-services Analytics (not served): hands out trackers that keep their hits in memory.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId names the tracker's XML configuration, which the stand-in does not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
