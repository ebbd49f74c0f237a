/*
 * Stand-in for Firebase Cloud Messaging's service (the push host, not rebuilt): the host's part,
 * a run or a test, hands messages to onMessageReceived and tokens to onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
