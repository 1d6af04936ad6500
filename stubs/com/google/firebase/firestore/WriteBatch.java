// Part of the in-memory Cloud Firestore replacement (see FirebaseFirestore): writes queued and
// applied together on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final Map<DocumentReference, Object> writes = new LinkedHashMap<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference document, Object data) {
        writes.put(document, data);
        return this;
    }

    public Task<Void> commit() {
        // The batch can be committed again and set after commit, where Firestore's WriteBatch
        // throws IllegalStateException.
        synchronized (firestore.documents) {
            for (Map.Entry<DocumentReference, Object> write : writes.entrySet()) {
                write.getKey().set(write.getValue());
            }
        }
        return Tasks.forResult(null);
    }
}
