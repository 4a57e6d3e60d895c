// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging). The real AAR is
// served, but FirebaseMessaging.getInstance() needs a FirebaseApp initialised from google-services
// values and a merged manifest, which this build does not have; and push cannot reach this machine.
// Only the members that the project calls. Push delivers nothing by itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A push receiver: a service that is handed each message and each new token. */
public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    /** Messages come in as intents with their data as extras; the token as extra "token". */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra("token")) {
                onNewToken(intent.getStringExtra("token"));
            } else if (intent.getExtras() != null) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
