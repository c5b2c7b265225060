package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics, which no package registry serves. The app only obtains the
 * instance and records nothing through it, so the stand-in holds nothing and sends nothing.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
