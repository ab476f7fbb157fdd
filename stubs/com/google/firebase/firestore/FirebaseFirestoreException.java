// Stand-in for Cloud Firestore's FirebaseFirestoreException (firebase-firestore is not served on
// Maven Central); the in-memory stand-in never fails, so it is never thrown.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
}
