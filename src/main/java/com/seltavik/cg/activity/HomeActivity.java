package com.seltavik.cg.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import model.AppInfo;
import model.FavouriteRecord;
import util.AppConstants;
import util.DatabaseHelper;

/**
 * Base of every screen: the "myPref" settings, the signed-in user, and the helpers the screens
 * share. It sets no layout: each screen sets its own.
 */
public class HomeActivity extends AppCompatActivity {
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor prefsEditor;
    protected FirebaseAuth firebaseAuth;
    protected FirebaseUser firebaseUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseHelper.appContext = getApplicationContext();
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
    }

    /**
     * Stores the signed-in user's app and login profile under user_detail, as the e-mail sign-in
     * does; is_firebase_login follows the outcome of the write.
     */
    protected void saveUserDetailsAfterLogin() {
        firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser == null) {
            return;
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        WriteBatch batch = db.batch();
        batch.set(db.collection("user_detail").document(firebaseUser.getUid())
                        .collection("app_collection").document("24"),
                new AppInfo("80", "Australia", "com.ma.australia.travelguide.android", null).toMap());
        batch.set(db.collection("user_detail").document(firebaseUser.getUid())
                        .collection("profile").document("login_info"),
                new FavouriteRecord(firebaseUser.getUid(), firebaseUser.getDisplayName(),
                        firebaseUser.getEmail(), String.valueOf(firebaseUser.getPhotoUrl())).toMap());
        batch.commit().addOnCompleteListener(task ->
                prefsEditor.putBoolean("is_firebase_login", task.isSuccessful()).apply());
    }

    /** Signs out on this device and forgets the login and sync state; safe to run twice. */
    protected void signOut() {
        firebaseAuth.signOut();
        firebaseUser = null;
        prefsEditor.putBoolean("is_firebase_login", false)
                .putBoolean("firebase_edubank_synced", false).apply();
        AppConstants.edubankSynced = false;
    }
}
