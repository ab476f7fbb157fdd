// Stand-in for Cloud Firestore's ListenerRegistration (firebase-firestore is not served on Maven
// Central): remove() stops the listener's events.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
