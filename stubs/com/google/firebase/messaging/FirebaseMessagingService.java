package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's receiving service, which no package registry serves. A
 * data message arrives as a start of the app's subclass with the action MESSAGING_EVENT and the
 * message's data as string extras; it is handed on to onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null)
                for (String key : extras.keySet())
                    data.put(key, String.valueOf(extras.get(key)));
            onMessageReceived(new RemoteMessage(data));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
