// Stand-in for the Firebase Realtime Database type the app names (not served): see stubs/README.md.
package com.google.firebase.database;

public class DatabaseReference {
}
