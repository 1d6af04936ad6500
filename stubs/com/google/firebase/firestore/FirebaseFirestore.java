// In-memory replacement for Cloud Firestore (a server that cannot be had here): documents are kept
// by path in this process; reads and writes answer with completed play-services Tasks, whose
// listeners run on the main thread.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    final Map<String, Map<String, Object>> documents = new TreeMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, trim(collectionPath));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, trim(documentPath));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** Drops every stored document. */
    public Task<Void> clearPersistence() {
        // Empties the whole store, where the real call clears only the local cache and fails while
        // the instance is in use.
        synchronized (documents) {
            documents.clear();
        }
        return Tasks.forResult(null);
    }

    static String trim(String path) {
        return path.replaceAll("^/+|/+$", "");
    }
}
