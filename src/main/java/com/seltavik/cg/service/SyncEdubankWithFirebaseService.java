/*
 * Runs one two-way sync per start. It first maps each local category's lower-case table name to
 * its Firestore collection, then uploads every unsynced local favourite and downloads every
 * document from each distinct collection, all at once. Uploads mark their own row synced when they
 * succeed; downloads save what they read into the local table. When every Task has finished, the
 * callback gets a single success or failure and the service stops for that start.
 */
package com.seltavik.cg.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import listener.EdubankSyncCallback;
import model.CategoryItem;
import model.FavouriteRecord;
import util.DatabaseHelper;

/**
 * Syncs the signed-in user's favourites (the "edubank") both ways: favourites saved on this
 * device and not yet stored go up to Firestore, and those stored from elsewhere come down into the
 * local table. The callback hears the outcome on the main thread.
 */
public class SyncEdubankWithFirebaseService extends Service {
    /**
     * Shared by all runs; each startSync replaces it.
     */
    private static EdubankSyncCallback callback;

    public static void startSync(Context context, Intent serviceIntent, EdubankSyncCallback syncCallback,
            SharedPreferences prefs) {
        // Stored before the start, so the service finds the callback when onStartCommand runs.
        callback = syncCallback;
        context.startService(serviceIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Copied once, so a later startSync cannot redirect this run's outcome to a different
        // callback.
        EdubankSyncCallback listener = callback;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user the run reports failure at once and touches neither store.
        if (user == null) {
            finish(listener, startId, false);
            return START_NOT_STICKY;
        }
        DatabaseHelper db = DatabaseHelper.getInstance();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // Example: a table "Recipes" with view type "food_view" maps "recipes" to "food".
        Map<String, String> collections = new HashMap<>();
        for (CategoryItem category : db.getCategories(null)) {
            collections.put(category.getTableName().toLowerCase(),
                    favouriteCollection(category.getViewType(), category.getTableName()));
        }
        List<Task<?>> tasks = new ArrayList<>();
        for (FavouriteRecord record : db.getUnsyncedFavourites()) {
            Map<String, Object> values = record.toMap();
            // The record's map must hold term_id as an Integer for this cast to succeed.
            int termId = (Integer) values.get("term_id");
            String table = (String) values.get("table_name");
            // A table with no matching category falls back to its own name as the collection; the
            // document id joins the lower-case table and the term, such as "recipes_12".
            tasks.add(favourites(firestore, collections.getOrDefault(table.toLowerCase(), table), user)
                    .document(table.toLowerCase() + "_" + termId)
                    .set(values).addOnSuccessListener(done -> db.markFavouriteSynced(termId, table)));
        }
        // The set holds each collection once, so several tables mapped to "food" are fetched in
        // one read.
        for (String collection : new HashSet<>(collections.values())) {
            tasks.add(favourites(firestore, collection, user).get().addOnSuccessListener(snapshot -> {
                for (DocumentSnapshot document : snapshot.getDocuments()) {
                    // Casting through Number accepts the whole-number type Firestore returns for
                    // term_id.
                    db.saveRemoteFavourite(((Number) document.get("term_id")).intValue(), (String) document.get("name"),
                            (String) document.get("image_name"), (String) document.get("table_name"));
                }
            }));
        }
        // whenAll completes after every Task and counts as successful only if all of them
        // succeeded, so one failed upload or read reports failure for the whole run.
        Tasks.whenAll(tasks).addOnCompleteListener(task -> finish(listener, startId, task.isSuccessful()));
        return START_NOT_STICKY;
    }

    /** Where the screens keep a favourite: the recipe screens under "food", the place screen under "places", the list screen under its table. */
    private static String favouriteCollection(String viewType, String table) {
        // Example: "map_view" gives "places"; any other view type gives the table name itself.
        return "food_view".equals(viewType) ? "food" : "map_view".equals(viewType) ? "places" : table;
    }

    private static CollectionReference favourites(FirebaseFirestore firestore, String collection, FirebaseUser user) {
        return firestore.collection("user_contribution").document(collection)
                .collection("user_collection").document(user.getUid()).collection("favourite_collection");
    }

    private void finish(EdubankSyncCallback listener, int startId, boolean synced) {
        // A null callback is allowed; the service is still stopped.
        if (listener != null) {
            if (synced) {
                listener.onSynced();
            } else {
                listener.onSyncFailed();
            }
        }
        // stopSelf(startId) does not stop the service if a newer sync has started since.
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
