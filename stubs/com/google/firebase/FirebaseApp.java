// Stand-in for Firebase's FirebaseApp: Google Play services and Firebase's servers are not
// reachable here. It keeps the one default app that initializeApp sets up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private FirebaseApp() {}

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }
}
