package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID, which no package registry serves. getToken() gives this
 * install's messaging token: made on the first call, kept in the application's preferences, and
 * announced once to the app's FirebaseInstanceIdService as a refreshed token.
 */
public final class FirebaseInstanceId {

    public static final String TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String PREFERENCES = "com.google.firebase.iid";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** The instance of the running application (found as the real library finds it, without a Context). */
    public static FirebaseInstanceId getInstance() {
        try {
            Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return new FirebaseInstanceId((Context) application);
        } catch (Exception e) {
            throw new IllegalStateException("No running application", e);
        }
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String token = preferences.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString("token", token).commit();
                context.startService(new Intent(TOKEN_REFRESH).setPackage(context.getPackageName()));
            }
            return token;
        }
    }
}
