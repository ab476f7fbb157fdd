// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth is not served on Maven Central);
// the stand-in FirebaseAuth never signs anyone in, so no instance is ever made by it.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();
}
