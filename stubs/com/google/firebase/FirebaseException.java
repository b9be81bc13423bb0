// Stand-in for Firebase's FirebaseException (no Firebase artifact is served here).
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
