/*
 * One Robolectric test runs the favourites sync service twice and records which callback each run
 * calls. The first run happens while signed out. The second runs after signing in, with one
 * unsynced local favourite and one remote favourite that is not on the device. In each run,
 * startSync registers the callback for the intent and the built service's startCommand then does
 * the work. The test finally checks both copies: the local favourite uploaded to Firestore, and
 * the remote one downloaded into the local table with its view type.
 */
package com.seltavik.cg.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import listener.EdubankSyncCallback;
import util.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class SyncEdubankWithFirebaseServiceTest {

    @Test
    public void favouritesGoUpAndComeDownAndTheOutcomeIsTold() {
        // The helper needs its context before getInstance, which the rows below use.
        DatabaseHelper.appContext = RuntimeEnvironment.getApplication();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.clearPersistence();
        // Signing out first makes the first sync run fail.
        FirebaseAuth.getInstance().signOut();
        List<String> outcomes = new ArrayList<>();
        EdubankSyncCallback callback = new EdubankSyncCallback() {
            public void onSynced() { outcomes.add("synced"); }
            public void onSyncFailed() { outcomes.add("failed"); }
            public void onSyncCancelled() { outcomes.add("cancelled"); }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncEdubankWithFirebaseService.class);

        SyncEdubankWithFirebaseService.startSync(RuntimeEnvironment.getApplication(), intent, callback, null);
        // startCommand is called with start ids 1 and 2. The two runs are separate starts of the
        // same intent.
        Robolectric.buildService(SyncEdubankWithFirebaseService.class, intent).create().startCommand(0, 1);
        // Signed out, only onSyncFailed is called, once.
        assertEquals(List.of("failed"), outcomes);

        String uid = FirebaseAuth.getInstance().signInWithEmailAndPassword("sam@example.com", "")
                .getResult().getUser().getUid();
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // synced 0 marks the local favourite as not yet uploaded.
        db.execSQL("INSERT INTO favourite (term_id, table_name, name, image, synced) VALUES (8, 'cuisine', 'lamington', 'lamington.png', 0)");
        // Each kind of entry is kept where its screen keeps it: food under "food", places under "places".
        String remote = "user_contribution/places/user_collection/" + uid + "/favourite_collection/cities_3";
        firestore.document(remote).set(Map.of("term_id", 3L, "name", "sydney", "table_name", "cities", "image_name", "sydney.png"));

        SyncEdubankWithFirebaseService.startSync(RuntimeEnvironment.getApplication(), intent, callback, null);
        Robolectric.buildService(SyncEdubankWithFirebaseService.class, intent).create().startCommand(0, 2);
        // Idling the main looper runs the callbacks posted there, so "synced" is recorded before
        // the assert.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("failed", "synced"), outcomes);
        // The cuisine favourite goes up under "food" as cuisine_8.
        assertEquals("lamington", firestore.document("user_contribution/food/user_collection/" + uid
                + "/favourite_collection/cuisine_8").get().getResult().get("name"));
        // Rows sorted by term_id give the downloaded Sydney (3) first and the uploaded lamington
        // (8) second. Sydney comes down as table cities with view_type map_view, and lamington now
        // has synced 1.
        try (Cursor rows = db.rawQuery("SELECT term_id, table_name, synced, view_type FROM favourite ORDER BY term_id", null)) {
            assertTrue(rows.moveToNext());
            assertEquals(3, rows.getInt(0));
            assertEquals("cities", rows.getString(1));
            assertEquals("map_view", rows.getString(3));
            assertTrue(rows.moveToNext());
            assertEquals(1, rows.getInt(2));
        }
    }
}
