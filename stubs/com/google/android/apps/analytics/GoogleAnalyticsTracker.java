/*
 * Stand-in for the old Google Analytics for Android SDK, which no registry serves: it logs what it
 * is given and sends nothing.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
    private static final String TAG = "GoogleAnalyticsTracker";
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, Context context) {
        Log.i(TAG, "startNewSession " + accountId);
    }

    public void trackPageView(String page) {
        Log.i(TAG, "trackPageView " + page);
    }

    public boolean dispatch() {
        Log.i(TAG, "dispatch");
        return true;
    }

    public void stopSession() {
        Log.i(TAG, "stopSession");
    }
}
