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
    private static EdubankSyncCallback callback;

    public static void startSync(Context context, Intent serviceIntent, EdubankSyncCallback syncCallback,
            SharedPreferences prefs) {
        callback = syncCallback;
        context.startService(serviceIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EdubankSyncCallback listener = callback;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            finish(listener, startId, false);
            return START_NOT_STICKY;
        }
        DatabaseHelper db = DatabaseHelper.getInstance();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        List<Task<?>> tasks = new ArrayList<>();
        for (FavouriteRecord record : db.getUnsyncedFavourites()) {
            Map<String, Object> values = record.toMap();
            int termId = (Integer) values.get("term_id");
            String table = (String) values.get("table_name");
            tasks.add(favourites(firestore, table, user).document(table.toLowerCase() + "_" + termId)
                    .set(values).addOnSuccessListener(done -> db.markFavouriteSynced(termId, table)));
        }
        for (CategoryItem category : db.getCategories(null)) {
            String table = category.getTableName();
            tasks.add(favourites(firestore, table, user).get().addOnSuccessListener(snapshot -> {
                for (DocumentSnapshot document : snapshot.getDocuments()) {
                    db.saveRemoteFavourite(((Number) document.get("term_id")).intValue(),
                            (String) document.get("name"), (String) document.get("image_name"), table);
                }
            }));
        }
        Tasks.whenAll(tasks).addOnCompleteListener(task -> finish(listener, startId, task.isSuccessful()));
        return START_NOT_STICKY;
    }

    private static CollectionReference favourites(FirebaseFirestore firestore, String table, FirebaseUser user) {
        return firestore.collection("user_contribution").document(table)
                .collection("user_collection").document(user.getUid()).collection("favourite_collection");
    }

    private void finish(EdubankSyncCallback listener, int startId, boolean synced) {
        if (listener != null) {
            if (synced) {
                listener.onSynced();
            } else {
                listener.onSyncFailed();
            }
        }
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
