// Stand-in for Firebase Auth (a sign-in service, not rebuilt here): one current user or none.
// Anonymous sign-in makes a user with a fresh uid; e-mail sign-in (used by the FirebaseUI stand-in,
// or by a test's own call) keeps one uid per address; signOut clears the current user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, String> uidByEmail = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(UUID.randomUUID().toString(), null, null));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || !email.contains("@")) {
            return Tasks.forException(new IllegalArgumentException("The e-mail address is badly formatted."));
        }
        // The password is never checked, so any password signs the address in, where Firebase
        // rejects a wrong one.
        String uid = uidByEmail.computeIfAbsent(email, e -> UUID.randomUUID().toString());
        return signIn(new FirebaseUser(uid, email, email.substring(0, Math.max(0, email.indexOf('@')))));
    }

    public void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(() -> user);
    }
}
