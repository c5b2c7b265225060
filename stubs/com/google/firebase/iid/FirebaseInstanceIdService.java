package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Instance ID's token service, which no package registry serves. The app's
 * subclass is started with FirebaseInstanceId.TOKEN_REFRESH when a new token has been made, and
 * hears of it through onTokenRefresh.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && FirebaseInstanceId.TOKEN_REFRESH.equals(intent.getAction()))
            onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
