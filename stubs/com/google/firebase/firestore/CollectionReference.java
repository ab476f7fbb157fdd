// Stand-in for Cloud Firestore's CollectionReference (firebase-firestore is not served on Maven
// Central): documents kept in memory in the order they were added. get() answers with the current
// documents; a snapshot listener gets them all as ADDED on the main thread, then each later add.
// add() is how the backend side (or a test) puts a document in.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CollectionReference {

    private final List<QueryDocumentSnapshot> documents = new ArrayList<>();
    private final List<EventListener<QuerySnapshot>> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    CollectionReference() {
    }

    public synchronized Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(new ArrayList<>(documents), new ArrayList<DocumentChange>()));
    }

    public synchronized ListenerRegistration addSnapshotListener(final EventListener<QuerySnapshot> listener) {
        listeners.add(listener);
        post(listener, new ArrayList<>(documents));
        return new ListenerRegistration() {
            @Override
            public void remove() {
                synchronized (CollectionReference.this) {
                    listeners.remove(listener);
                }
            }
        };
    }

    /** Adds a document with the next id ("000001", "000002", ...) and tells every listener. */
    public synchronized void add(Map<String, Object> data) {
        String id = String.format(Locale.US, "%06d", documents.size() + 1);
        QueryDocumentSnapshot document = new QueryDocumentSnapshot(id, new HashMap<>(data));
        documents.add(document);
        List<QueryDocumentSnapshot> added = new ArrayList<>();
        added.add(document);
        for (EventListener<QuerySnapshot> listener : new ArrayList<>(listeners)) {
            post(listener, added);
        }
    }

    private void post(final EventListener<QuerySnapshot> listener, List<QueryDocumentSnapshot> added) {
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot document : added) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
        }
        final QuerySnapshot snapshot = new QuerySnapshot(new ArrayList<>(documents), changes);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (CollectionReference.this) {
                    if (!listeners.contains(listener)) {
                        return;
                    }
                }
                listener.onEvent(snapshot, null);
            }
        });
    }
}
