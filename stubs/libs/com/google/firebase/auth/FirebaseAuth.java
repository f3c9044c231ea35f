// Plain stand-in for Firebase Authentication (a sign-in service no registry serves): see stubs/README.md.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }
}
