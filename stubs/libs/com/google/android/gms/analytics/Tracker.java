// Plain stand-in for Google Analytics v4 (see GoogleAnalytics.java and stubs/README.md).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps each hit it is sent, with the screen name set at that time, instead of posting it to Google. */
public class Tracker {

    public final List<Map<String, String>> sentHits = new ArrayList<>();
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        if (screenName != null) sent.put("&cd", screenName);
        sentHits.add(sent);
        Log.i("GAv4", "hit " + sent);
    }
}
