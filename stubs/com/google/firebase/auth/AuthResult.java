// Stand-in for Firebase Authentication's AuthResult (firebase-auth is not served on Maven Central).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
