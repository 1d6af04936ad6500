// Part of the in-memory Cloud Firestore replacement (see FirebaseFirestore): the documents
// directly in one collection, optionally ordered by a field.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private final Comparator<DocumentSnapshot> order;

    Query(FirebaseFirestore firestore, String path, Comparator<DocumentSnapshot> order) {
        this.firestore = firestore;
        this.path = path;
        this.order = order;
    }

    /** Orders by the field's values; documents without the field come first, as in Firestore. */
    @SuppressWarnings("unchecked")
    public Query orderBy(String field, Direction direction) {
        // A document without the field is kept, first when ASCENDING and last once reversed, where
        // Firestore's orderBy leaves it out of the results.
        Comparator<DocumentSnapshot> byField = Comparator.comparing(
                document -> (Comparable<Object>) document.get(field), Comparator.nullsFirst(Comparator.naturalOrder()));
        return new Query(firestore, path, direction == Direction.DESCENDING ? byField.reversed() : byField);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (firestore.documents) {
            for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.entrySet()) {
                String key = entry.getKey();
                if (key.startsWith(path + "/") && key.indexOf('/', path.length() + 1) < 0) {
                    found.add(new QueryDocumentSnapshot(key.substring(path.length() + 1), new HashMap<>(entry.getValue())));
                }
            }
        }
        if (order != null) {
            found.sort(order);
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
