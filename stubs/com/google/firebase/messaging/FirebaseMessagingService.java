// Stand-in for Firebase's FirebaseMessagingService: an Android Service whose callbacks the app
// overrides. The host's side (FCM) calls onNewToken and onMessageReceived on it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {}

    public void onMessageReceived(RemoteMessage message) {}
}
