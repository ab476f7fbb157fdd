// Stand-in for Firebase Authentication's PhoneAuthCredential (firebase-auth is not served on Maven
// Central): an opaque credential handed back to FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    PhoneAuthCredential() {
    }
}
