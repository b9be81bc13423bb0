// Stand-in for Firebase's FirebaseApp (no Firebase artifact is served here): initializing it only
// hands back the one app of this process; the auth and database stand-ins need no setup.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
