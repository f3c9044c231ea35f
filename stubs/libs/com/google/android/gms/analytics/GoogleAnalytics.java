// Plain stand-in for Google Analytics v4, whose implementation (play-services-analytics-impl) no
// registry serves: see stubs/README.md.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** @param configResId the tracker's XML configuration */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
