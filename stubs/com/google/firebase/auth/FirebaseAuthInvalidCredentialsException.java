// Stand-in for Firebase Authentication's FirebaseAuthInvalidCredentialsException (firebase-auth is
// not served on Maven Central): the failure the stand-in FirebaseAuth reports for every sign-in.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
